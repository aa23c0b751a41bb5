/*
 * Stand-in for the obfuscated WeChat SDK factory com.tencent.b.b.f.d that the other version's
 * code names. There is no WeChat client here: registering and sending both report failure
 * (false), as when WeChat is not installed.
 */
package com.tencent.b.b.f;

import android.content.Context;

import com.tencent.b.b.e.b;

public class d {
    public static a a(Context context, String appId) {
        return new a() {
            public boolean a(String id) {
                return false;
            }

            public boolean a(b request) {
                return false;
            }
        };
    }
}
