// Stand-in for the Weibo SDK (not served here; the Weibo client is not on these machines): a post's parts.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
