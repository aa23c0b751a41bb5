/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXTextObject (the served
 * WeChat SDK has other package names): the text to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
    public String text;
}
