/*
 * Receives WeChat's reply to a share, shows a toast for success, cancel or any other outcome, and
 * closes itself. Incoming requests are ignored.
 */
package com.alroren.markforface.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.alroren.markforface.Util;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  private IWXAPI weixin;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    weixin = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    weixin.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent keeps getIntent in step with the newest intent delivered to this running activity.
    setIntent(intent);
    weixin.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq req) {

  }

  @Override
  public void onResp(BaseResp resp) {
    // Only 0 gives the success toast and only -2 the cancel toast. Every other code, including
    // unknown ones, gets the error toast.
    if (resp.errCode == 0) {
      Util.showShortToast(this, "分享成功！");
    } else if (resp.errCode == -2) {
      Util.showShortToast(this, "分享取消！");
    } else {
      Util.showShortToast(this, "好像出错了哦！");
    }
    finish();
  }
}
