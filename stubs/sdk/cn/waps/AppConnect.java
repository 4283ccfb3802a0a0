// Stand-in for the Waps ad SDK (an ad service, not rebuilt): it only logs; no ad shows.
package cn.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {
	private static AppConnect instance;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void initPopAd(Context context) {
		Log.i("AppConnect", "initPopAd");
	}

	public void showPopAd(Context context) {
		Log.i("AppConnect", "showPopAd");
	}
}
