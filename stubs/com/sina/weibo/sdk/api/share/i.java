/*
 * Stand-in for the obfuscated Weibo SDK class com.sina.weibo.sdk.api.share.i (a share request) that the other
 * version's code names: a is the transaction, b the message.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.h;

public class i {
    public String a;
    public h b;
}
