package com.pax.commonlib.init;

import android.content.Context;

import com.pax.commonlib.exception.ExceptionCodeParser;

/**
 * Sets up the PAX library for an application: loads its error messages.
 */
public class CommonLibInit {

	public static void init(Context context) {
		ExceptionCodeParser.getInstance().init(context);
	}
}
