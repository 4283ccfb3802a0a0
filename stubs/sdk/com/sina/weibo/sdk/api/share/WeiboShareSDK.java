// Stand-in for the Weibo SDK (not served here; the Weibo client is not on these machines):
// sendRequest answers as the client does, through an intent with action ACTION_SDK_REQ_ACTIVITY
// to the app: 0 when the post has text and a readable image file, 2 otherwise.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.File;

public class WeiboShareSDK {
	private static final String ACTION = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	private static final String ERR_CODE = "_weibo_resp_errcode";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				WeiboMultiMessage msg = request.multiMessage;
				boolean ok = msg != null && msg.textObject != null && msg.textObject.text != null
						&& msg.textObject.text.length() > 0 && msg.imageObject != null
						&& msg.imageObject.imagePath != null && new File(msg.imageObject.imagePath).canRead();
				Log.i("WeiboShareSDK", "request " + request.transaction + " answered " + (ok ? 0 : 2));
				activity.startActivity(new Intent(ACTION).setPackage(activity.getPackageName())
						.addCategory(Intent.CATEGORY_DEFAULT).putExtra(ERR_CODE, ok ? 0 : 2));
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(ERR_CODE, 2);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
