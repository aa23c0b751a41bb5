/*
 * Stand-in for the obfuscated Weibo SDK class com.sina.weibo.sdk.api.h (a message) that the other version's
 * code names: a is the text object.
 */
package com.sina.weibo.sdk.api;

public class h {
    public TextObject a;
}
