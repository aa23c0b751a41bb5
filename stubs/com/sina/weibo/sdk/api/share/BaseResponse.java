/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse, which no registry serves:
 * a reply from the Weibo client (none ever comes here).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
}
