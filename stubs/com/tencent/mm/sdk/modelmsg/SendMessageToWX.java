/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX (the served
 * WeChat SDK has other package names): the send request and its two scenes (chat, moments).
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
