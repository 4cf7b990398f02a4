// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (SDK not served); only what the app uses.
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app hands to WeChat.
 */
public class BaseReq {
    public String transaction;
}
