// Stand-in for the Weibo SDK (not served here; the Weibo client is not on these machines): the text of a post.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
