/*
 * Shared constants for package, folder, encoding, password-length and signature-size settings. Two
 * are computed from ApplicationEx.get() when the class loads, so the class must first be used
 * after onCreate has run.
 */
package com.allaria.mpos.data.constant;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.allaria.mpos.data.application.ApplicationEx;

public class BaseConstant {
    public static final String BASE_PACKAGE_NAME = ApplicationEx.get().getPackageName();
    public static final String BASE_IMG_CACHE_DIR = "PAY_IMG";
    public static final String BASE_DOWN_LOAD_DIR = "PAY_APK_DOWN_LOAD";
    public static final String BASE_ENCODE_GBK = "GBK";
    public static final String BASE_ENCODE_UTF_8 = "UTF-8";
    public static final String BASE_TRANSCODE_PROPERTIES = "transcode.properties";

    public static final String BASE_REFRESH_PAGE_SIZE = "10";

    public static final int BASE_PSW_MIN_LENG = 6;
    public static final int BASE_PSW_MAX_LENG = 16;

    public static final int BASE_SIGNATURE_WIDTH = 272;
    public static final int BASE_SIGNATURE_HIGH = 104;
    /**
     * 20 * 256 = 5120.
     */
    public static final int BASE_SIGNATURE_SIZE = 20 * 256;

    /**
     * Read once at class load; getDeviceId needs the phone-state permission.
     */
    public static final String BASE_TEL_CRD_IMEI = ((TelephonyManager) ApplicationEx.get().getSystemService(Context.TELEPHONY_SERVICE))
            .getDeviceId();

}
