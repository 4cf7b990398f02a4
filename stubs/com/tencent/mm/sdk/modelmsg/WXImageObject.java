// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXImageObject (SDK not served); only what the app uses.
package com.tencent.mm.sdk.modelmsg;

/**
 * An image to share, given by its file path.
 */
public class WXImageObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
