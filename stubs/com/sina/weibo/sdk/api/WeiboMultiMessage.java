/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage, which no registry serves: a
 * message holding the text object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
