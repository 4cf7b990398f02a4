// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (SDK not served); only what the app uses.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's reply to a request: its result code.
 */
public class BaseResp {
    public int errCode;

    /**
     * The result codes the app tells apart.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
