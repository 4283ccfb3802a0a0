// Stand-in for the WeChat SDK (its package is not served here; the WeChat client is not on these machines): the client's answer.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
