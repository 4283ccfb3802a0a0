// Stand-in for the Umeng feedback SDK (a feedback service, not rebuilt): it only logs.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Only logs, unlike Umeng's agent, which opens its feedback screen.
 */
public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "startFeedbackActivity");
	}
}
