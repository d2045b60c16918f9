/*
 * Holds this app's package-scoped permission name for JPush messages.
 */
package com.dorrobex.A6998062031150;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dorrobex.A6998062031150.permission.JPUSH_MESSAGE";
    }
}
