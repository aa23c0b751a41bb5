/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.UiError, which no registry serves: why a QQ
 * call failed.
 */
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
