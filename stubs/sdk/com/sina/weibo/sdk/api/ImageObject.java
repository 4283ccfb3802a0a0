// Stand-in for the Weibo SDK (not served here; the Weibo client is not on these machines): the image of a post, as a file path.
package com.sina.weibo.sdk.api;

public class ImageObject {
	public String imagePath;
}
