/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboHandler, which no registry serves:
 * the handler of a reply from the Weibo client.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
