package com.dorrobex.A6998062031150;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * The name of the JavaScript component that React Native renders in this activity.
     */
    @Override
    protected String getMainComponentName() {
        return "A6998062031150";
    }
}
