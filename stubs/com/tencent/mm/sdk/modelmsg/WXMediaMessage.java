// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage (SDK not served); only what the app uses.
package com.tencent.mm.sdk.modelmsg;

/**
 * The message sent to WeChat: the shared object and its thumbnail.
 */
public class WXMediaMessage {
    public WXImageObject mediaObject;
    public byte[] thumbData;
}
