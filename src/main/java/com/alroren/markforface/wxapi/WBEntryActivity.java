/*
 * Receives the Weibo client's share result, either at launch or through a later intent. It shows a
 * toast for the outcome and then closes.
 */
package com.alroren.markforface.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.alroren.markforface.Util;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WBEntryActivity extends Activity implements IWeiboHandler.Response {

  private IWeiboShareAPI mWeiboShareAPI;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The API object must exist before either intent handler runs, since onNewIntent uses it as
    // well.
    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
    // 接收微博客户端请求的数据
    mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    mWeiboShareAPI.handleWeiboResponse(intent, this);
    Util.showLog("weibo call back...");
  }

  @Override
  public void onResponse(BaseResponse baseResp) {
	  Util.showLog("weibo call back...onResponse");
    // Codes 0, 1 and 2 map to the success, cancel and failure toasts. Any other code shows no
    // toast, but the activity still finishes.
    switch (baseResp.errCode) {
    case 0: // ok
        Util.showShortToast(this, "分享成功！");
      break;
    case 1: // cancelled
        Util.showShortToast(this, "分享取消！");
        break;
    case 2: // failed
    	Util.showShortToast(this, "好像出错了哦！");
      break;
    }
    finish();
  }
}
