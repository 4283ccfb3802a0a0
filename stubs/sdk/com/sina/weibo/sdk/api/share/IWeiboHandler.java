// Stand-in for the Weibo SDK (not served here; the Weibo client is not on these machines): receives the client's answer.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
