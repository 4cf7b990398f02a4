// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener (SDK not served).
package com.tencent.tauth;

/**
 * Hears how a QQ share ended.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
