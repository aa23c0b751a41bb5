/*
 * Sets up process-wide state when the app starts. onCreate stores the instance in a static field
 * and calls the helper initialisers, the crash handler and the image loader. It then exposes the
 * instance and the application context through static getters. The POS data object lives in a
 * static field whose lifetime is set by initPOSData and destroyPOSData. The class also reads a
 * first-run flag from shared preferences, shows centred toasts and finishes every tracked
 * activity. A private routine installs default HTTPS settings for HttpsURLConnection that pass
 * certificate and hostname checks to the platform's own checkers.
 */
package com.allaria.mpos.data.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.allaria.mpos.base.Database;
import com.allaria.mpos.cacahge.CrashHandler;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.pos.POSData;
import com.allaria.mpos.utils.ImageUtil;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.RIUtils;
import com.allaria.mpos.utils.Res;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ApplicationEx extends Application {
    public static final String KEY_ISFIRSTRUN = "isfirstrun1";
    public static boolean isFirstRun = true;
    private static ApplicationEx application;
    private static Context context;
    /**
     * Null until initPOSData runs and again after destroyPOSData, so readers must check for null.
     */
    public static POSData mPOSData;
    private File file;
    public Thread.UncaughtExceptionHandler oldcaught;
    private String logstring;

    public static ApplicationEx get() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so ApplicationEx.get() is non-null for the initialisers
        // below. BaseConstant calls it in its static initialisers, so that class must not load
        // before this line runs.
        application = this;
        //初始化工具类
        RIUtils.initParams(this);
        Res.init(this);
        /**
         * 设置是否开启debug模式，true 打印日志，false 不打印任何与相关的日志, 默认false.
         */
        MobclickAgent.setDebugMode(true);

        // Until this line runs, getContext() returns null, including during the calls above.
        context = getApplicationContext();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        init();
    }

    /**
     * 返回是否首次运行，并将首次运行标记置为false
     */
    public static boolean isFirstRun() {
        // Reads the flag with a default of true and then always writes false. The first call after
        // install, or after the preferences are cleared, returns true, and every later call
        // returns false.
        boolean isFirst = Database.getSharedPreferences().getBoolean(KEY_ISFIRSTRUN, true);
        // commit() writes synchronously, so a second call made straight afterwards already sees
        // false.
        Database.getSharedPreferences().edit().putBoolean(KEY_ISFIRSTRUN, false).commit();
        return isFirst;
    }

    private void init() {
        ImageUtil.initImageLoader();
    }

    public static void initPOSData() {
        mPOSData = new POSData();
    }

    public static void destroyPOSData() {
        mPOSData = null;
        LogUtil.i("TAG", "destroyPOSData");
    }

    public static Context getContext() {
        return context;
    }

    //弹出Toast的方法
    public void alertToast(String msg) {
        // Uses the application context, so the toast does not hold a reference to any Activity.
        Toast toast = Toast.makeText(ApplicationEx.this.getApplicationContext(),
                msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Calls finish() on each entry but does not remove any entry from
        // ActivityList.activityList.
        if (ActivityList.activityList.size() > 0) {
            for (Activity activity : ActivityList.activityList) {
                activity.finish();
            }
        }
    }

    /**
     * 返回系统默认的X509证书校验器
     */
    private static X509TrustManager getDefaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory use the platform's default trust store.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Reached only when none of the factory's managers is an X509TrustManager.
        throw new KeyStoreException("No X509TrustManager available");
    }

    /**
     * 设置全局HTTPS连接的证书及主机名校验
     */
    private static void trustAllHosts() {
        // Server certificates are checked against the system trust store
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                java.security.cert.X509Certificate[] myTrustedAnchors = new java.security.cert.X509Certificate[0];
                return myTrustedAnchors;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                LogUtil.i("trustAllHosts", "checkClientTrusted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                LogUtil.i("trustAllHosts", "checkServerTrusted");
                X509TrustManager defaultTrustManager;
                try {
                    // A fresh default trust manager is built on every server check. A
                    // GeneralSecurityException is wrapped because this method may only throw
                    // CertificateException.
                    defaultTrustManager = getDefaultTrustManager();
                } catch (GeneralSecurityException e) {
                    throw new CertificateException(e);
                }
                defaultTrustManager.checkServerTrusted(chain, authType);
            }
        }};

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. Server trust decisions go
            // through the single manager in the array above.
            sc.init(null, trustAllCerts, new SecureRandom());
            // The new factory applies to HttpsURLConnection instances created after this call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            // The previous default is captured before it is replaced, so the wrapper below calls
            // that verifier and not itself.
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return defaultVerifier.verify(hostname, session);
                }
            });
        } catch (Exception e) {
            // On any failure here the earlier default factory and verifier stay in effect.
            LogUtil.i("httpssl", e.getMessage());
            e.printStackTrace();
        }
    }


}
