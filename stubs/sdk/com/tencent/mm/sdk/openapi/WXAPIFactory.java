// Stand-in for the WeChat SDK (its package is not served here; the WeChat client is not on these machines):
// sendReq answers as the client does, by starting the app's <package>.wxapi.WXEntryActivity with
// the result: 0 for a web page with a thumbnail of at most 32 KB, -1 otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Ignores appId and checkSignature and never reaches the WeChat client; it starts WXEntryActivity
 * with the result itself, where the real SDK has WeChat send it back.
 */
public class WXAPIFactory {
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				int code = -1;
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req send = (SendMessageToWX.Req) req;
					if (send.message != null && send.message.mediaObject instanceof WXWebpageObject
							&& send.message.thumbData != null && send.message.thumbData.length <= 32 * 1024) {
						code = 0;
					}
					Log.i("WXAPI", "scene " + send.scene + " answered " + code);
				}
				String pkg = context.getPackageName();
				context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
						.putExtra(ERR_CODE, code).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				// Always true here, even when code is -1.
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
