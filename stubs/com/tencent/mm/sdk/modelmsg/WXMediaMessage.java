/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage (the served
 * WeChat SDK has other package names): a message holding the shared object.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public WXTextObject mediaObject;
    public String description;
}
