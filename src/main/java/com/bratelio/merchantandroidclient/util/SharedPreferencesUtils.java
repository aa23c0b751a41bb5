/*
 * Eagerly created single instance with a private constructor, holding the preference file name and
 * first-run key constants.
 */
package com.bratelio.merchantandroidclient.util;

public class SharedPreferencesUtils {

	public static final String PREFS_NAME = "share";
	public static final String FIRST_RUN = "isFirstRun";

	private final static SharedPreferencesUtils sPre = new SharedPreferencesUtils();

	private SharedPreferencesUtils() {
	}

	public static SharedPreferencesUtils getSharedPreferencesUtils() {
		return sPre;
	}
}
