/*
 * Declares one permission name constant, JPUSH_MESSAGE, under the app's own package.
 */
package com.jalvilio.salemanager;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.jalvilio.salemanager.permission.JPUSH_MESSAGE";
    }
}
