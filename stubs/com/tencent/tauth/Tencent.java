// Stand-in for the QQ SDK's com.tencent.tauth.Tencent (SDK not served). No network: a share starts QQ
// (com.tencent.mobileqq) for a result, and QQ's result code is reported to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's handle on QQ.
 */
public class Tencent {
    private static final int REQUEST_SHARE = 0x5151;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").putExtras(params);
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    // OK completes, cancel cancels, any other code is an error; results of other requests are not QQ's.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "share failed"));
        }
        return true;
    }
}
