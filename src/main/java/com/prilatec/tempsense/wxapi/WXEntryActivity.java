/*
 * Handles the WeChat SDK's reply to a share: onCreate registers the configured app id and passes
 * the launching intent to the SDK, which calls back onReq or onResp here. onResp closes the
 * activity and shows a message picked from the result code.
 */
package com.prilatec.tempsense.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.Config;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	String result = "";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        IWXAPI api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID, false);
        api.registerApp(Config.WX_APP_ID);
        // This activity is the handler, so the SDK's callbacks land in the methods below.
        api.handleIntent(getIntent(), this);
    }

	public void onReq(BaseReq req) {
		
	}

	public void onResp(BaseResp resp) {
		// finish only marks the activity to close, so the message below is still shown.
		finish();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = getString(R.string.ok_share);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = getString(R.string.err__share);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = getString(R.string.cancel_share);
			break;
		// Any result code besides the three above gets the same message.
		default:
			result = getString(R.string.no__share);
			break;
		}
		
		Utils.showS(result);
	}
}
