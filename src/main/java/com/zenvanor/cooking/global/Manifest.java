/*
 * Holds the app's custom permission name as a string constant for code to reference.
 */
package com.zenvanor.cooking.global;

public final class Manifest {

    /**
     * Declare the app's permissions
     */
    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.zenvanor.cooking.global.permission.JPUSH_MESSAGE";
    }
}
