/*
 * Stand-in for the obfuscated WeChat SDK interface com.tencent.b.b.f.a (the API object) that the
 * other version's code names: a(appId) registers the app, a(request) sends.
 */
package com.tencent.b.b.f;

import com.tencent.b.b.e.b;

public interface a {
    boolean a(String appId);

    boolean a(b request);
}
