/*
 * Stand-in for the obfuscated WeChat SDK class com.tencent.b.b.e.b (a send-message request) that
 * the other version's code names: a_3 the transaction, c the message, d the scene (0 chat,
 * 1 moments).
 */
package com.tencent.b.b.e;

public class b {
    public String a_3;
    public d c;
    public int d;
}
