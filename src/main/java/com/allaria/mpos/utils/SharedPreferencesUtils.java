/*
 * Eagerly created singleton that only exposes two constants, a preference file name and a
 * first-run key, and holds no state.
 */
package com.allaria.mpos.utils;

public class SharedPreferencesUtils {
	private static final SharedPreferencesUtils sPre = new SharedPreferencesUtils();

    public static final String FIRST_RUN = "isFirstRun";

    public static final String PREFS_NAME = "share";

    private SharedPreferencesUtils() {
    }

    public static SharedPreferencesUtils getSharedPreferencesUtils() {
        return sPre;
    }

}
