// Stand-in for the Weibo SDK (not served here; the Weibo client is not on these machines): the client's answer.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
