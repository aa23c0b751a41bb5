/*
 * Checks hostnames by handing each call to the platform's default HostnameVerifier, taken once
 * when the class loads, and returns its verdict unchanged.
 */
package com.allaria.mpos.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAnyHostNameVerifier implements HostnameVerifier
{
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public boolean verify(String hostname, SSLSession session)
    {
    	return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
