package com.allaria.mpos.data.constant;

import android.os.Environment;

public class APIConstant {

    /**
     * Local asset page, loaded from the APK rather than over the network.
     */
    public static final String API_SERVICES_URL = "file:///android_asset/trans/tran.html";

    public static final String API_NATIVE_PROTOCOL_ERROR = "file:///android_asset/protocol/";

    public static final String API_WEB_SERVER_URL = "http://app.paygate.example/";

    public static final String API_WEB_MCA_URL = "http://app.paygate.example/mca/OPOSMCA1/";

    public static final String API_WEB_IMPL_DOM = ".dom";

    /**
     * Not final, so it can be assigned at runtime. It starts empty.
     */
    public static String API_UPDATE_APK_URL = "";

    public static final String API_BANK_LOGO_URL = "http://app.paygate.example/images/appsdk/";

    public static final String API_SOCKET_HOST = "app.paygate.example";

    public static final int API_SOCKET_HOST_PORT = 6666;

    /**
     * 1 * 60 * 1000 = 60000 ms, which is one minute.
     */
    public static final int API_SOCKET_TIME_OUT = 1 * 60 * 1000;

    public static final String NEWLANDNU = "007";

    /**
     * Resolved once, when the class loads, against the external storage directory.
     */
    public static final String NATIVELOCAL = Environment.getExternalStorageDirectory() + "/mposapp";

    public static final String NOTICE_STATION = "http://pos.noticeboard.example/";

    /**
     * Setting that points the merchant server and the payment gateway at another machine (a test
     * host or the local stand-ins): the system properties "mpos.mca.url" (in place of
     * API_WEB_MCA_URL) and "mpos.gateway" ("host:port", in place of the gateway's address). The
     * constants above stay the defaults.
     */
    public static String mcaUrl() {
        return System.getProperty("mpos.mca.url", API_WEB_MCA_URL);
    }

    public static java.net.InetSocketAddress gateway(String defaultHost, int defaultPort) {
        String gateway = System.getProperty("mpos.gateway");
        if (gateway == null) {
            return new java.net.InetSocketAddress(defaultHost, defaultPort);
        }
        int colon = gateway.lastIndexOf(':');
        return new java.net.InetSocketAddress(gateway.substring(0, colon), Integer.parseInt(gateway.substring(colon + 1)));
    }
}
