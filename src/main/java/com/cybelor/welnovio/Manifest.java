/*
 * Declares the JPush message permission name as a constant in a nested static class.
 */
package com.cybelor.welnovio;

public final class Manifest { 

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.cybelor.welnovio.permission.JPUSH_MESSAGE"; }
}
