// Stand-in for the WeChat SDK (its package is not served here; the WeChat client is not on these machines): a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl, extInfo;
}
