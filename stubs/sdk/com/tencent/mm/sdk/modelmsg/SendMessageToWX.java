// Stand-in for the WeChat SDK (its package is not served here; the WeChat client is not on these machines): a message to a chat or to Moments.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public int scene;
		public WXMediaMessage message;
	}
}
