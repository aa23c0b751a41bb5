/*
 * Stand-in for the obfuscated WeChat SDK class com.tencent.b.b.e.g (a text object) that the
 * other version's code names: a_3 is the text.
 */
package com.tencent.b.b.e;

public class g {
    public String a_3;
}
