package com.alroren.markforface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alroren.markforface.entity.MFace;
import com.alroren.markforface.entity.MFaceScore;
import com.alroren.markforface.entity.MUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by every screen: paths, the data service's key, toasts, dialogs, the stored user
 * and the face score.
 */
public class Util {
	private static final String ROOT = Environment.getExternalStorageDirectory() + "/markforface/";
	/** Disc cache of the image loader. */
	public static final String cachePath = ROOT + "cache/";
	/** Screenshot shared to Weibo and WeChat. */
	public static final String screenPath = ROOT + "screen.jpg";

	private static final String APP_ID = "YOUR_APICLOUD_APP_ID";
	private static final String APP_KEY = "YOUR_APICLOUD_APP_KEY";
	private static final String PREFS = "markforface";

	/**
	 * The data service's signed key: SHA1(appId + "UZ" + appKey + "UZ" + now) + "." + now.
	 */
	public static String getAppKey() {
		long now = System.currentTimeMillis();
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					(APP_ID + "UZ" + APP_KEY + "UZ" + now).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb + "." + now;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isNetWorkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showLongToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static Dialog createLoadingDialog(Context ctx, String msg) {
		Dialog dlg = new Dialog(ctx);
		dlg.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.loading_dialog);
		((TextView) dlg.findViewById(R.id.loading_textV)).setText(msg);
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}

	public static void showLog(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d("markforface", msg);
		}
	}

	public static HttpEntity jsonToEntity(String[] keys, Object[] values) throws JSONException {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keys.length; i++) {
			json.put(keys[i], values[i]);
		}
		return new StringEntity(json.toString(), Charset.forName("UTF-8"));
	}

	public static void showErrorMsgWithErrorCode(Context ctx, int code) {
		String msg;
		switch (code) {
		case 0:
			msg = "网络连接超时，请重试！";
			break;
		case 401:
			msg = "昵称或密码错误！";
			break;
		case 404:
			msg = "数据不存在！";
			break;
		case 422:
			msg = "该昵称已被注册！";
			break;
		default:
			msg = "好像出错了哦，请重试！";
		}
		showLongToast(ctx, msg);
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveUser(Context ctx, JSONObject loginAnswer, String name) {
		prefs(ctx).edit().putString("userId", loginAnswer.optString("userId"))
				.putString("nickname", name).commit();
	}

	public static MUser getUser(Context ctx) {
		return new MUser(prefs(ctx).getString("userId", null), prefs(ctx).getString("nickname", null));
	}

	public static boolean isLogin(Context ctx) {
		return prefs(ctx).getString("userId", "").length() > 0;
	}

	/**
	 * 2500 plus up to 1000 for the smile, 800 for an age near 22 and 800 for a mouth as wide as the
	 * eyes are apart: 5100 at the top.
	 */
	public static int getScoreForFace(MFace face) {
		double score = 2500 + 10 * face.getSmiling() + 20 * Math.max(0, 40 - Math.abs(face.getAge() - 22));
		if (face.getEyeW() > 0) {
			score += 800 * Math.max(0, 1 - Math.abs(face.getMouthW() / face.getEyeW() - 1));
		}
		return (int) Math.round(score);
	}

	public static boolean shouldShowInfo(Context ctx) {
		return prefs(ctx).getBoolean("showInfo", true);
	}

	public static void notShowInfo(Context ctx) {
		prefs(ctx).edit().putBoolean("showInfo", false).commit();
	}

	public static void showDlg(Context ctx, String title, String message) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).create().show();
	}

	public static ArrayList<MFaceScore> jsonToMFaceScore(JSONArray array) {
		ArrayList<MFaceScore> list = new ArrayList<MFaceScore>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new MFaceScore(array.optJSONObject(i)));
		}
		return list;
	}

	public static void loadImage(String url, ImageView view, boolean inMemory, boolean onDisc) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(inMemory).cacheOnDisc(onDisc).build();
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	/**
	 * Draws the activity's window and writes it as JPEG to screenPath.
	 */
	public static boolean saveScreen(Activity activity) {
		View view = activity.getWindow().getDecorView();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		try {
			Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bmp));
			File file = new File(screenPath);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static long getFileSize(String path) {
		return size(new File(path));
	}

	private static long size(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}
}
