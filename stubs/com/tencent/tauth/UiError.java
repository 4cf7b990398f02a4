// Stand-in for the QQ SDK's com.tencent.tauth.UiError (SDK not served); only what the stand-in Tencent uses.
package com.tencent.tauth;

/**
 * Why a QQ share failed.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
