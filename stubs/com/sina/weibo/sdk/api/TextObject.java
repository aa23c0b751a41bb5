/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.TextObject, which no registry serves: the text
 * to share. The other version's code names the same field g.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String g;
}
