/*
 * Sends HTTP GET and POST requests through the Apache HttpClient and returns the raw HttpResponse
 * to the caller. Each call builds a new DefaultHttpClient from the connect and socket timeouts
 * fixed at construction. Headers given to setHeaders are applied to every later request until
 * replaced. Any failure while building or executing a request is printed and rethrown as a
 * CommException with a code specific to the method.
 */
package com.pax.commonlib.comm;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class CommHttp {
    private Context context;
    /**
     * Replaced on every get or post, so it only ever holds the client of the most recent request.
     */
    private HttpClient httpClient = null;
    /**
     * Milliseconds allowed to establish the connection; applied as the connection timeout in
     * createHttpClient.
     */
    private int connectTimeout = 20 * 1000; // 20 seconds
    /**
     * Milliseconds allowed to wait for data once connected; applied as the socket (SO_TIMEOUT)
     * read timeout.
     */
    private int transTimeout = 20 * 1000; // 20 seconds
    /**
     * Null means no extra headers. The map is held by reference, so later changes to it show up in
     * later requests.
     */
    private HashMap<String, String> headers;

    public CommHttp(Context context) {
        this.context = context;
    }

    public CommHttp(Context context, int conTimeout, int transTimeout) {
        this.context = context;
        this.connectTimeout = conTimeout;
        this.transTimeout = transTimeout;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Uses HTTP/1.1 and an 8192-byte socket buffer, and follows redirects automatically.
     */
    private HttpClient createHttpClient() {
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, transTimeout);
        HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
        HttpClientParams.setRedirecting(httpParameters, true);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        return httpClient;
    }

    /**
     * 粗浅的封装，注意返回即调，比如使用EntityUtil抛出异常ClientProtocolException、ParseException、IOException，
     * 需要业务层处理。
     *
     * @param url 请求地址
     * @param param 参数
     * @return 返回响应
     * @throws CommException 异常
     */
    public HttpResponse get(String url, String param) throws CommException {
        try {
            httpClient = createHttpClient();
            HttpGet httpGet = new HttpGet();
            if (param != null) {
                httpGet.setURI(new URI(url + "?" + param));
            } else {
                httpGet.setURI(new URI(url));
            }
            if (headers != null) {
                Set<String> keys = headers.keySet();
                // setHeader replaces any header of the same name. HashMap iteration gives no fixed
                // header order.
                for (Iterator it = keys.iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    String value = headers.get(key);
                    httpGet.setHeader(key, value);
                }
            }
            // The response entity is neither read nor closed here; consuming it is left to the
            // caller.
            HttpResponse response = httpClient.execute(httpGet);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommException(-131077);
        }
    }

    /**
     *
     * @param url 请求地址
     * @param data 数据
     * @return response
     * @throws CommException 异常
     */
    public HttpResponse post(String url, byte[] data) throws CommException {
        try {
            httpClient = createHttpClient();
            HttpPost httpPost = new HttpPost(url);
            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (Iterator it = keys.iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    String value = headers.get(key);
                    httpPost.setHeader(key, value);
                }
            }

            // Passing the length lets the entity declare a Content-Length instead of using chunked
            // encoding. A null data array fails on data.length and is reported as -131078.
            InputStreamEntity entity = new InputStreamEntity(new ByteArrayInputStream(data), data.length);
            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommException(-131078);
        }
    }
}
