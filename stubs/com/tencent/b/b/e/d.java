/*
 * Stand-in for the obfuscated WeChat SDK class com.tencent.b.b.e.d (a media message) that the
 * other version's code names: e is the shared object, c the description.
 */
package com.tencent.b.b.e;

public class d {
    public g e;
    public String c;
}
