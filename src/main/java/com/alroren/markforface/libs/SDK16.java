/*
 * Runs r on the view's next animation frame through the API 16 call.
 */
package com.alroren.markforface.libs;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 16 之前的版本需要修改
 */
@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}
}
