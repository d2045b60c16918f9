package com.dorrobex.A6998062031150;

/**
 * Robolectric runs this in place of MainApplication. Android sets nativeLibraryDir when it installs
 * the app; Robolectric leaves it unset, and SoLoader.init needs it.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        super.onCreate();
    }
}
