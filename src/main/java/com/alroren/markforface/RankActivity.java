/*
 * Shows a live top-100 ranking of face scores fetched from the server and lets the signed-in user
 * act on it. Each resume or pull-to-refresh reloads the whole list into the adapter. After each
 * non-empty load, showRank scans for the user's own entry. If the entry is found, the user's
 * position is stored in rank and a congratulation dialog is shown, which can lead to the share
 * dialog. The Weibo and WeChat share paths reuse one screenshot file, tracked by isSave, and build
 * their text from rank. Rows offer delete on the user's own entry and PK on anyone else's.
 */
package com.alroren.markforface;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.waps.AppConnect;

import com.alroren.markforface.entity.MFaceScore;
import com.alroren.markforface.entity.MHttpClient;
import com.alroren.markforface.libs.LoadMoreListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for pull-to-refresh, list load-more and share-button callbacks;
 * the share callbacks arrive through ShareDialog.setListener.
 */
public class RankActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener, ShareDialog.ShareBtnOnClickListener {
	private LoadMoreListView listView;
	private SwipeRefreshLayout swipeLayout;
	private MyAdapter adapter;
	/**
	 * This is the loading dialog, shown while a request runs and dismissed in every response
	 * branch of loadData.
	 */
	private Dialog dlg;

    /**
     * Holds the 1-based list position of the signed-in user's first entry, or -1 when it is not
     * yet known. loadData resets it on each non-empty load, and showRank sets it.
     */
    private int rank = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup ActionBar
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navbar_bg));
		actionBar.setTitle("颜值榜Top100");
		actionBar.setDisplayHomeAsUpEnabled(true);

		// loading dialog
		dlg = Util.createLoadingDialog(this, "正在加载...");
		
		// 广告
		AppConnect.getInstance(this);
		// initPopAd runs once here, so that showRank and the "later" button can call showPopAd
		// later.
		AppConnect.getInstance(this).initPopAd(this);
		
		// 微信API
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // The WeChat and Weibo clients are created and registered here, before any share call,
        // because shareToWeChat and shareToWeibo use them without checks.
        wxApi.registerApp("YOUR_WX_APP_ID");
        
        // 新浪微博API
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

		// setup view
		setContentView(R.layout.rank_layout);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);

		listView = (LoadMoreListView) findViewById(R.id.listview);
		listView.setOnLoadMoreListener(this);
		// Load-more stays off because one request returns the whole top 100, which is also why
		// onLoadMore does nothing.
		listView.setCanLoadMore(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// list
				ArrayList<String> faceList = new ArrayList<String>();
				// The code copies every image URL in list order, so the viewer gets the full
				// ranking and opens at the tapped position. For example, tapping the third row
				// passes position 2.
				for (int i = 0; i < adapter.getCount(); i++) {
					MFaceScore face = adapter.faceList.get(i);
					faceList.add(face.getImageUrl());
				}

				Intent intent = new Intent(RankActivity.this, BrowerFaceActivity.class);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("faces", faceList);
				startActivity(intent);
			}
		});

		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// loading data
		loadData();
	}

	/**
	 * Without a network it only shows a toast. It never sends a request then, so the dialog and
	 * refresh spinner are not touched.
	 */
	private void loadData() {
		if (!Util.isNetWorkAvailable(this)) {
			Util.showLongToast(this, "当前网络不可用！");
		}
		else {
			dlg.show();
			RequestParams params = new RequestParams();
			// The server filter sorts by score descending and caps the result at 100. showRank and
			// getView depend on this order: list index i means rank i + 1.
			params.put("filter", "{\"order\":\"score DESC\", \"limit\":100}");
			MHttpClient.getThird(this, "face", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					// Every response branch dismisses the loading dialog and stops the refresh
					// spinner, so a pull-to-refresh never stays spinning.
					dlg.dismiss();
					swipeLayout.setRefreshing(false);
					Util.showLog("rank:" + response.toString());
					if (response.length() > 0) {
						// 数据重置
						rank = -1;
						ArrayList<MFaceScore> faceList = Util.jsonToMFaceScore(response);
						adapter.faceList.clear();
						adapter.faceList.addAll(faceList);
						adapter.notifyDataSetChanged();
						
						// 显示排行信息
						showRank();
					}
					else {
						// An empty response leaves the previous list on screen unchanged.
						Util.showShortToast(RankActivity.this, "没有数据哦！");
					}
                    // The weekly-reset notice is shown only when Util.shouldShowInfo allows it.
                    // notShowInfo is then called right after.
                    if (Util.shouldShowInfo(RankActivity.this)) {
                        Util.showDlg(RankActivity.this, "提示", "颜值榜Top100为实时排行，每周六零时清除本周所有数据！");
                        Util.notShowInfo(RankActivity.this);
                    }
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// This overload handles a failure with a JSON error body; the next handles a
					// plain string body. Both end the same way.
					Util.showLog("rank_error" + "+errorResponse:statusCode=" + statusCode + "throwable=" + throwable.getMessage() + (errorResponse != null ? errorResponse.toString() : "好像出错了哦，请重试！"));
					dlg.dismiss();
					swipeLayout.setRefreshing(false);
					Util.showErrorMsgWithErrorCode(RankActivity.this, statusCode);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Util.showLog("rank_error" + " + responseString:statusCode=" + statusCode + "throwable=" + throwable.getMessage() + (responseString != null ? responseString.toString() : "好像出错了哦，请重试！"));
					dlg.dismiss();
					swipeLayout.setRefreshing(false);
					Util.showErrorMsgWithErrorCode(RankActivity.this, statusCode);
				}
			});
		}
	}

	/**
	 * Signed-out users get a pop-up ad in place of a rank check.
	 */
	private void showRank() {
		if (!Util.isLogin(this)) {
			AppConnect.getInstance(this).showPopAd(this);
		} else {
			// 当前用户名
			boolean inTop = false;
			String name = Util.getUser(this).getNickname();
			MFaceScore face;
			// The scan stops at the first nickname match. Since the list is sorted by score, that
			// match is the user's best entry. For example, a match at index 4 gives rank 5 and the
			// generic "rank 5" message.
			for (int i = 0; i < adapter.faceList.size(); i++) {
				face = adapter.faceList.get(i);
				if (face.getUsername().equals(name)) {
					inTop = true;
					rank = i + 1;
					break;
				}
			}
			if (inTop) {
				String msg;
				if (rank == 1) {
					msg = "恭喜，您成功成为颜值榜Top100榜单冠军！马上炫耀吧！";
				}
				else if (rank == 2) {
					msg = "恭喜，您成功成为颜值榜Top100榜单亚军！请继续努力，冠军就一步之遥了！马上炫耀吧！";
				}
				else if (rank == 3) {
					msg = "恭喜，您成功成为颜值榜Top100榜单季军！请继续努力！马上炫耀吧！";
				}
				else {
					msg = "恭喜，您成功入选颜值榜Top100榜单！最好名次为第 " + rank + " 名。马上炫耀吧！";
				}
				showAlert(msg);

			}
			else {
				Util.showDlg(RankActivity.this, "提示", "很不幸，您还需要努力才能入选榜单哦！");
			}
		}
	}
	
	/**
	 * This is the only route to the share dialog, so sharing happens only after a match has set
	 * rank to 1 or more.
	 */
	private void showAlert(String msg) {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("马上炫耀", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showShareDlg();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AppConnect.getInstance(RankActivity.this).showPopAd(RankActivity.this);
					}
				})
				.create();
		alert.show();
	}
	
	private void showShareDlg() {
		// This local dialog hides the loading-dialog field of the same name within this method.
		ShareDialog dlg = new ShareDialog(RankActivity.this);
		dlg.setListener(this);
		dlg.show();
	}
	
	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Rows come from faceList, which is public so that loadData, showRank and delete can change it
	 * directly before calling notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		public ArrayList<MFaceScore> faceList = new ArrayList<MFaceScore>();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is recycled. Its child views are cached in
			// a ViewHolder tag, so later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RankActivity.this).inflate(R.layout.list_rank_item, null);
				holder.rTextV = (TextView) convertView.findViewById(R.id.rank_textV);
				holder.nTextV = (TextView) convertView.findViewById(R.id.rank_name_textV);
				holder.yTextV = (TextView) convertView.findViewById(R.id.rank_yanzhi_textV);
				holder.uImageV = (ImageView) convertView.findViewById(R.id.rank_user_imageV);
				holder.pkBtn = (Button) convertView.findViewById(R.id.rank_pk_btn);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MFaceScore face = faceList.get(position);
			// The button's text and listener are set on every bind because a recycled row may
			// carry the other mode from a previous item. The user's own entry gets delete, and
			// others get PK with that entry's score.
			if (Util.isLogin(RankActivity.this) && face.getUsername().equals(Util.getUser(RankActivity.this).getNickname())) {
				holder.pkBtn.setText("删除");
				holder.pkBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// 删除
						showDelAlert(face);
					}
				});
			}
			else {
				holder.pkBtn.setText("PK");
				holder.pkBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// pk
						pk(face.getScore());
					}
				});
			}

			// The default rank color is set first, then overridden for positions 0 to 2. Without
			// this reset, a recycled top-three row would keep its highlight further down.
			holder.rTextV.setTextColor(Color.parseColor("#666666"));
			if (position == 0) {
				holder.rTextV.setTextColor(Color.parseColor("#4682be"));
			}
			if (position == 1) {
				holder.rTextV.setTextColor(Color.parseColor("#7CCD7C"));
			}
			if (position == 2) {
				holder.rTextV.setTextColor(Color.parseColor("#EE8262"));
			}
			
			if (Util.isLogin(RankActivity.this)) {
				// When signed in, the user's own name is replaced by the "myself" label.
				String mainString = face.getUsername().equals(Util.getUser(RankActivity.this).getNickname()) ? "我自己" : face.getUsername();
				holder.nTextV.setText(mainString);
			}
			else {
				holder.nTextV.setText(face.getUsername());
			}
			// The rank number is the 0-based position plus 1, so position 0 shows "1".
			holder.rTextV.setText(position + 1 + "");
			Util.loadImage(face.getImageUrl(), holder.uImageV, true, true);

			holder.yTextV.setText("颜值：" + face.getScore());

			return convertView;
		}

		private class ViewHolder {
			TextView rTextV, nTextV, yTextV;
			ImageView uImageV;
			Button pkBtn;
		}

		@Override
		public int getCount() {
			return faceList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}
	
	// delete
	private void showDelAlert(final MFaceScore face) {
		AlertDialog alert = new AlertDialog.Builder(RankActivity.this)
				.setTitle("提示")
				.setMessage("您确定要删除吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delete(face);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		alert.show();
	}
	
	private void delete(final MFaceScore face) {
		// The request is a DELETE to face/ plus the entry's id. The row is removed locally only
		// when the success callback sees status 200, with no reload.
		MHttpClient.delete(RankActivity.this, "face/" + face.getId(), new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Util.showLog("delete: statusCode" + statusCode + "response" + response.toString());
				
				if (statusCode == 200) {
					// Only the list is updated here. rank keeps the value from the last load until
					// loadData runs again.
					adapter.faceList.remove(face);
					adapter.notifyDataSetChanged();
					Util.showShortToast(RankActivity.this, "删除成功！");
				}
				else {
					Util.showShortToast(RankActivity.this, "删除失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Util.showLog("rank_error" + "+errorResponse:statusCode=" + statusCode + "throwable=" + throwable.getMessage() + (errorResponse != null ? errorResponse.toString() : "好像出错了哦，请重试！"));
				Util.showErrorMsgWithErrorCode(RankActivity.this, statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Util.showLog("rank_error" + " + responseString:statusCode=" + statusCode + "throwable=" + throwable.getMessage() + (responseString != null ? responseString.toString() : "好像出错了哦，请重试！"));
				Util.showErrorMsgWithErrorCode(RankActivity.this, statusCode);
			}
		});
	}
	
	// goto home and pk
	private void pk(int score) {
		// PK needs a signed-in user: otherwise a toast is shown and the login screen opens.
		// Signed-in users go to the home screen with the chosen entry's score as "score".
		if (!Util.isLogin(this)) {
			Util.showLongToast(getApplication(), "PK需要先登录，请登录！");
			Intent intent = new Intent(RankActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		else {
			Intent pkIntent = new Intent(RankActivity.this, HomeActivity.class);
			pkIntent.putExtra("score", score);
			startActivity(pkIntent);
		}
	}
	
	private IWXAPI wxApi;
	private IWeiboShareAPI  mWeiboShareAPI;
	/**
	 * This is set after the first successful Util.saveScreen. Later Weibo or WeChat shares then
	 * reuse the file at Util.screenPath and do not capture the screen again.
	 */
	private boolean isSave;
	
	// delegate sharebtn pressed
	@Override
	public void onShareBtnTaped(ShareDialog.ShareType type) {
		if (type == ShareDialog.ShareType.SHARE_TO_WEIBO) {
			shareToWeibo();
		}
		else if (type == ShareDialog.ShareType.SHARE_TO_WECHAT) {
			shareToWeChat(false);
		}
		else if (type == ShareDialog.ShareType.SHARE_TO_TIMELINE) {
			shareToWeChat(true);
		}
	}
	
	/**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void shareToWeibo() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = getShareText() + " 下载地址：" + "http://android.myapp.com/myapp/detail.htm?apkName=com.alroren.markforface";
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        // If the screenshot cannot be saved, the image object keeps no path, and the message still
        // goes out with its text.
        if (isSave) {
			imageObject.imagePath = Util.screenPath;
        }
        else {
        	if (Util.saveScreen(RankActivity.this)) {
        		isSave = true;
    			imageObject.imagePath = Util.screenPath;
        	}
        }
        weiboMessage.imageObject = imageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        mWeiboShareAPI.sendRequest(this, request);
    }
    
    private void shareToWeChat(boolean isTimeLine) {
    	// 初始化一个WXWebpageObject对象
        WXWebpageObject webObject = new WXWebpageObject();
        String url = "http://android.myapp.com/myapp/detail.htm?apkName=com.alroren.markforface";
        webObject.webpageUrl = url;
        webObject.extInfo = getShareText();
        
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webObject;
        msg.title = "测颜值-给自己的脸打分";
        msg.description = getShareText();
        
        if (isSave) {
			Bitmap bmp = BitmapFactory.decodeFile(Util.screenPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The screenshot is re-encoded as JPEG at quality 10 to keep the thumbnail bytes
			// small. If saving fails, no thumbData is set.
			bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
			msg.thumbData = baos.toByteArray();
        }
        else {
        	if (Util.saveScreen(RankActivity.this)) {
        		Bitmap bmp = BitmapFactory.decodeFile(Util.screenPath);
        		isSave = true;
        		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
    			msg.thumbData = baos.toByteArray();
        	}
        }
     
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The flag picks the target: true posts to the Moments timeline, and false sends to a chat
        // session.
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        
        // 向微信发送请求 调用api接口发送数据到微信
        wxApi.sendReq(req);
        Util.showLog("share to weixin ...");
    }
    
    /**
     * The share text follows rank. Values 1 to 3 get the champion, runner-up and third-place
     * texts, and any other value is written as a number, so rank 7 gives "rank 7".
     */
    private String getShareText() {
    	String msg;
    	if (rank == 1) {
    		msg = "哈哈，我刚刚登上了颜值排行榜冠军啦。小伙伴们快来试试吧！";
    	}
    	else if (rank == 2) {
    		msg = "哈哈，我刚刚登上了颜值排行榜亚军啦。小伙伴们快来试试吧！";
    	}
    	else if (rank == 3) {
    		msg = "哈哈，我刚刚登上了颜值排行榜季军啦。小伙伴们快来试试吧！";
    	}
    	else {
    		msg = "哈哈，我刚刚登上了颜值排行榜, 获得了第 " + rank + " 名。小伙伴们快来试试吧！";
    	}
    	return msg;
    }
}
