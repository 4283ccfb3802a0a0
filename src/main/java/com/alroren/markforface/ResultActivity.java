/*
 * Shows the outcome of one face test: the photo from the "file_src" extra and the MFace from the
 * "face" extra are displayed, and a timer counts the score up on screen. When the count-up stops,
 * either a label animation runs or showAd is called directly. showAd depends on the "score" extra:
 * a positive value means PK mode with a win or lose dialog, otherwise a pop-up ad is shown.
 * Joining the ranking runs upload and then makeFace, with one loading dialog kept open across both
 * requests. Sharing goes through ShareDialog, which calls back onShareBtnTaped to post to Weibo or
 * WeChat with a saved screenshot.
 */
package com.alroren.markforface;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.waps.AppConnect;

import com.alroren.markforface.entity.MFace;
import com.alroren.markforface.entity.MHttpClient;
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
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own button listener and as ShareDialog's callback target, so button clicks land in
 * onClick and share choices land in onShareBtnTaped.
 */
public class ResultActivity extends BaseActivity implements View.OnClickListener, ShareDialog.ShareBtnOnClickListener
{
	private Dialog dlg;							//dialog
	private String fileSrc;						//上传文件路径
	private MFace face;							//识别出的脸
	private Button rankBtn, retryBtn;			//查看排名、重新来一次按钮
	private IWXAPI wxApi;
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Computed once in setData from face, then used as the count-up target, the PK comparison
	 * value, the uploaded ranking score and in the share texts.
	 */
	private int score;							//计算出的分数
	/**
	 * Read from the "score" extra and 0 when absent; any positive value switches the title, showAd
	 * and makeFace to PK behaviour.
	 */
	private int pkScore;						//pk的分数
	private ImageView imageV;					//图像
	/**
	 * Set after the first successful Util.saveScreen, so later shares reuse Util.screenPath
	 * instead of saving again.
	 */
	private boolean isSave;
	private TextView scoreTextV, genderTextV, ageTextV, smilingTextV;//分数、性别、年龄、微笑度
	private TextView unexpectedTextV1, unexpectedTextV2, unexpectedTextV3, unexpectedTextV4, unexpectedTextV5, unexpectedTextV6;//惊喜动画

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_layout);
		
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navbar_bg));
		
		pkScore = getIntent().getIntExtra("score", 0);
		actionBar.setTitle(pkScore > 0 ? "PK结果":"测试结果");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//初始化推广广告
		AppConnect.getInstance(this);
		AppConnect.getInstance(this).initPopAd(this);
		
		//初始化微信
	    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    	wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
	    //初始化微博
    	mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
    	mWeiboShareAPI.registerApp();	// 将应用注册到微博客户端 
		
		//上传弹出框
		dlg = Util.createLoadingDialog(this, "正在计算排名...");

		//查看排名按钮
		rankBtn = (Button)findViewById(R.id.result_rank_btn);
		rankBtn.setOnClickListener(this);
		
		//重拍按钮
		retryBtn = (Button)findViewById(R.id.result_retry_btn);
		retryBtn.setOnClickListener(this);
		
		//获取上传文件的路劲
		fileSrc = getIntent().getStringExtra("file_src");
		
		//获取人脸信息
		face = (MFace)getIntent().getSerializableExtra("face");

		imageV = (ImageView)findViewById(R.id.result_imageV);
		
		scoreTextV = (TextView)findViewById(R.id.result_score_textV);
		genderTextV = (TextView)findViewById(R.id.result_gender_textV);
		ageTextV = (TextView)findViewById(R.id.result_age_textV);
		smilingTextV = (TextView)findViewById(R.id.result_smiling_textV);
		
		Bitmap img = BitmapFactory.decodeFile(fileSrc);
		imageV.setImageBitmap(img);
		
		// setData's count-up can end in playAnimation, which needs the six labels looked up here.
		initUnexpected();
		
		setData();
	}
	
	/**
	 * 初始化惊喜控件
	 */
	private void initUnexpected()
	{
		unexpectedTextV1 = (TextView)findViewById(R.id.unexpected_textV1);
		unexpectedTextV2 = (TextView)findViewById(R.id.unexpected_textV2);
		unexpectedTextV3 = (TextView)findViewById(R.id.unexpected_textV3);
		unexpectedTextV4 = (TextView)findViewById(R.id.unexpected_textV4);
		unexpectedTextV5 = (TextView)findViewById(R.id.unexpected_textV5);
		unexpectedTextV6 = (TextView)findViewById(R.id.unexpected_textV6);
	}
	
	/**
	 * 播放惊喜动画
	 */
	private void playAnimation()
	{
		setAnimation(unexpectedTextV1);
		setAnimation(unexpectedTextV2);
		setAnimation(unexpectedTextV3);
		setAnimation(unexpectedTextV4);
		setAnimation(unexpectedTextV5);
		setAnimation(unexpectedTextV6);
	}
	
	/**
	 * 设置惊喜动画
	 * @param v
	 */
	private void setAnimation(final TextView v)
	{
		// Only on API levels above 14 does anything happen here; on lower levels the label is left
		// untouched.
		if(android.os.Build.VERSION.SDK_INT>14)
		{
			// One of six colours is picked per label; Math.random()*6 truncated to int gives an
			// index from 0 to 5.
			String[] colors = {"#FF8C00","#87CEFA","#7CCD7C","#FF4500","#6A5ACD","#EEEE00"};
			int color = (int)(Math.random()*6.0);
			v.setTextColor(Color.parseColor(colors[color]));
			v.setVisibility(View.VISIBLE);
			// Starting fully transparent keeps the label from showing at full opacity before the
			// alpha animator begins.
			v.setAlpha(0f);
			
			// random is 10 to 19, so the final scale is 1.0 to 1.9; for example, 15 gives a scale
			// of 1.5.
			int random = (int)(Math.random()*10.0)+10;
			
			// 创建AnimatorSet
			AnimatorSet mAnimatorSet = new AnimatorSet();
			mAnimatorSet.setDuration(1500);
			// OvershootInterpolator lets the scale pass its target briefly before settling, which
			// gives a pop effect.
			mAnimatorSet.setInterpolator(new OvershootInterpolator());
			mAnimatorSet.playTogether(ObjectAnimator.ofFloat(v, "scaleX", 0.0f, (float)(random*1.0/10)),
						ObjectAnimator.ofFloat(v, "scaleY", 0.0f, (float)(random*1.0/10)),
						ObjectAnimator.ofFloat(v, "alpha", 0f, 1f));
			mAnimatorSet.start();
			mAnimatorSet.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation){}

				@Override
				public void onAnimationRepeat(Animator animation){}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					// After the pop-in, the label fades from opaque to invisible, starting 200 ms
					// later and lasting 600 ms; setFillAfter keeps it invisible afterwards instead
					// of snapping back.
					AlphaAnimation alphaA = new AlphaAnimation(1, 0);
					alphaA.setStartOffset(200);
					alphaA.setDuration(600);
					alphaA.setFillAfter(true);
					v.startAnimation(alphaA);

					// Only the sixth label's end triggers the ad or PK dialog, so it appears once,
					// after the last label has popped up, unless the page has been left meanwhile.
					if(v==unexpectedTextV6 && !isFinishing())
					{
						showAd();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation){}
			});
		}
	}
	
	/**
	 * 初始化数据
	 */
	private int tempScore = 0;
	/**
	 * Drives the count-up; it is kept as a field so that the tick that reaches the score, and
	 * onDestroy, can cancel it.
	 */
	private Timer timer;
	private void setData()
	{
		
		// Without a face no score is computed and no timer starts, so neither the animation nor
		// showAd runs.
		if(face==null)
		{
			Util.showLongToast(this, "好像出错了哦，请重试！");
		}
		else
		{
			score = Util.getScoreForFace(face);
			
			timer = new Timer();
			// The first tick comes after 80 ms and the rest every 100 ms; each tick posts its work
			// to the UI thread because the TextView may only be changed there.
			timer.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					synchronized(this)
					{
						runOnUiThread(new Runnable()
						{
	
							@Override
							public void run()
							{
								// Example with score 4600: ticks show 0, 126 and so on up to 4536;
								// on the 38th tick tempScore is 4662, so the exact 4600 is shown
								// and the timer stops, about 3.8 s after start.
								if(tempScore<score)
								{
									scoreTextV.setText(""+tempScore);
								}
								else
								{
									scoreTextV.setText(""+score);
									// Cancelling inside the last tick stops all later ticks; purge
									// removes the cancelled task from the timer's queue.
									timer.cancel();
									timer.purge();

									// Scores above 4500 get the label animation, whose sixth label
									// calls showAd when it ends; all other scores go to showAd at
									// once.
									if(score>4500)
									{
										playAnimation();
									}
									else
									{
										showAd();
									}
								}
								tempScore += 126;
							}
						});
					}
					
				}
			}, 80, 100);
			
			// Any gender string other than "Female" is shown as male.
			genderTextV.setText("性别: "+(face.getGender().equals("Female")?"女":"男"));
			ageTextV.setText("年龄: "+face.getAge()+"±"+face.getAgeRange());
			// Shows the smiling value rounded to one decimal; for example, 73.46 is shown as 73.5.
			smilingTextV.setText("微笑度: "+String.format("%.1f", face.getSmiling()));
		}
	}
	
	/**
	 * 显示插屏
	 */
	private void showAd()
	{
		// Only a positive pkScore marks this test as a PK challenge.
		if(pkScore>0)
		{
			// The comparison is strict, so a tie such as 5000 against 5000 counts as a PK failure.
			if(score>pkScore)//PK成功
			{
				AlertDialog alert = new AlertDialog.Builder(this)
						.setTitle("PK结果")
						.setMessage("恭喜您，PK成功！颜值爆表了！立即参与排行，霸占榜单！")
						.setPositiveButton("霸占榜单", new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								// Joins the ranking through upload and makeFace; in PK mode
								// makeFace then closes this page without opening the ranking.
								upload();//上传排名
							}
						}).setNegativeButton("以后再说", new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();							
							}
						}).create();
				alert.show();
			}
			else//PK失败
			{
				AlertDialog alert = new AlertDialog.Builder(this)
					.setTitle("PK结果")
					.setMessage(":( PK失败！不要放弃再试一次！")
					.setPositiveButton("继续PK", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							//继续PK
							Intent pkIntent = new Intent(ResultActivity.this, HomeActivity.class);
							pkIntent.putExtra("score", pkScore);
							startActivity(pkIntent);
							ResultActivity.this.finish();
						}
					}).setNegativeButton("以后再说", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							
						}
					}).create();
				alert.show();
			}
		}
		else//正常
		{
			// Outside PK mode, the pop-up ad prepared in onCreate is shown instead.
			AppConnect.getInstance(this).showPopAd(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		// The count-up must not outlive the page, or its last tick shows the ad or PK dialog on it.
		if(timer!=null)
		{
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		if(v==rankBtn)//查看排名
		{
			// Ranking entries carry the user id and nickname, so a user who is not logged in is
			// sent to LoginActivity and nothing is uploaded; a later tap after logging in uploads.
			if(!Util.isLogin(this))//登录
			{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				Util.showLongToast(getApplication(), "参与排行需要先登录，请登录！");
			}
			else//直接上传
			{
				upload();
			}
		}
		else if(v==retryBtn)
		{
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		if(id==android.R.id.home)
		{
			finish();
		}
		else if(id==R.id.action_share)
		{
			showShareDlg();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 图片上传
	 */
	private void upload()
	{
		// Without a network, no dialog is shown and no request is made.
		if(!Util.isNetWorkAvailable(this))
		{
			Util.showLongToast(this, "当前网络不可用！");
		}
		else
		{
			//显示上传弹出框
			dlg.show();

			//参与排行
			RequestParams params = new RequestParams();
			// The multipart request carries the type, the file name and the photo file itself
			// under "file".
			params.put("type", "image/jpg");			//文件格式
			File file = new File(fileSrc);
			params.put("filename", file.getName());		//文件名
			
			try
			{
				params.put("file", file);
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			// First of two steps: the photo goes to the "file" endpoint; the loading dialog stays
			// open on success because makeFace dismisses it later, and it is dismissed on each
			// failure path here.
			MHttpClient.postThird(this, "file", params, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					Util.showLog("upload:"+response.toString());
					String url = response.optString("url");
					// optString returns an empty string for a missing key, so the length check is
					// what detects a missing url.
					if(url!=null && url.length()>0)
					{
						String id = response.optString("id");
						String name = response.optString("name");
						makeFace(id, name, url);
					}
					else//上传失败
					{
						dlg.dismiss();
						Util.showShortToast(ResultActivity.this, "好像出错了哦！");
					}
				}
				

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					Util.showLog("upload_error+errorResponse:"+"statusCode="+statusCode+"throwable="+throwable.getMessage()+(errorResponse !=null?errorResponse.toString():"好像出错了哦，请重试！"));
					dlg.dismiss();
					Util.showErrorMsgWithErrorCode(ResultActivity.this, statusCode);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					Util.showLog("upload_error + responseString:"+"statusCode="+statusCode+"throwable="+throwable.getMessage()+(responseString !=null?responseString.toString():"好像出错了哦，请重试！"));
					dlg.dismiss();
					Util.showErrorMsgWithErrorCode(ResultActivity.this, statusCode);
				}
			});
		}
	}
	
	/**
	 * 参与排行
	 * @param id
	 * @param name 
	 * @param url 
	 */
	private void makeFace(String id, String name, String url)
	{
		// keys and values are matched by position: the score, the user id, the nickname, and a
		// nested image object holding the id, name and url returned by upload.
		String[] keys = {"score","userId","username","image"};
		JSONObject imageObj = new JSONObject();
		try
		{
			imageObj.put("id", id);
			imageObj.put("name", name);
			imageObj.put("url", url);
		}
		catch(JSONException e1)
		{
			e1.printStackTrace();
		}
		Object[] values = {score,Util.getUser(this).getId(),Util.getUser(this).getNickname(),imageObj};
		try
		{
			HttpEntity httpEntity = Util.jsonToEntity(keys, values);

			// Second step: posts the ranking entry to the "face" endpoint, and the loading dialog
			// is dismissed in every outcome.
			MHttpClient.post(this, "face", httpEntity, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					dlg.dismiss();
					Util.showLog("face:"+response.toString());
					String id = response.optString("id");
					if(id!=null && id.length()>0)
					{
						// In PK mode the page just closes; otherwise the ranking page opens first.
						if(pkScore<=0)
						{
							//跳转到排名页面
							Intent rankIntent = new Intent(ResultActivity.this, RankActivity.class);
							startActivity(rankIntent);
						}
						
						//结束该页面
						finish();
					}
					else//失败
					{
						Util.showShortToast(ResultActivity.this, "好像出错了哦！");
					}
				}
				

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					dlg.dismiss();
					Util.showLog("face_error:"+"statusCode="+statusCode+"throwable="+throwable.getMessage()+(errorResponse !=null?errorResponse.toString():"好像出错了哦，请重试！"));
					Util.showErrorMsgWithErrorCode(ResultActivity.this, statusCode);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					dlg.dismiss();
					Util.showLog("face_error:"+"statusCode="+statusCode+"throwable="+throwable.getMessage()+(responseString !=null?responseString.toString():"好像出错了哦，请重试！"));
					Util.showErrorMsgWithErrorCode(ResultActivity.this, statusCode);
				}
			});
		}
		catch(JSONException e)
		{
			// Reached only when building the body fails, before any request is sent.
			e.printStackTrace();
			dlg.dismiss();
			Util.showLongToast(this, "好像出错了哦，请重试！");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_result_share, menu);
		return true;
	}

	/**
	 * 为微博获取多媒体信息
	 */
	private void shareToWeibo()
	{
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		
		TextObject textObject = new TextObject();
		textObject.text = "我正使用测颜值Android客户端给自己的脸打分。我的颜值达到了惊人的"+score+"分, 小伙伴们快来测测自己的颜值吧！下载地址：http://android.myapp.com/myapp/detail.htm?apkName=com.alroren.markforface";
		weiboMessage.textObject = textObject;
		
		ImageObject imageObject = new ImageObject();
		// A screenshot saved once is reused; if saving fails, the original photo is attached
		// instead and isSave stays false, so the next share tries again.
		if(isSave)//已经保存
		{
			imageObject.imagePath = Util.screenPath;
		}
		else//未保存
		{
			if(Util.saveScreen(this))
			{
				isSave = true;
				imageObject.imagePath = Util.screenPath;
			}
			else
			{
				imageObject.imagePath = fileSrc;
			}
		}
		
		weiboMessage.imageObject = imageObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * 分享到微信
	 * @param isTimeLine true-分享到朋友圈，否则-分享到微信朋友
	 */
	private void shareToWeChat(boolean isTimeLine)
	{
        WXWebpageObject webObject = new WXWebpageObject();
        webObject.webpageUrl = "http://android.myapp.com/myapp/detail.htm?apkName=com.alroren.markforface";
        webObject.extInfo = "我正使用测颜值给自己的脸打分。我的颜值达到了惊人的"+score+"分, 小伙伴们快来试试吧！";
        WXMediaMessage msg = new WXMediaMessage(webObject);
        msg.title = "测颜值-给自己的脸打分";
        msg.description = "我正使用测颜值给自己的脸打分。我的颜值达到了惊人的"+score+"分, 小伙伴们快来试试吧！";
        
        Bitmap bmp;
        if(isSave)//已经保存到本地
        {
        	bmp = BitmapFactory.decodeFile(Util.screenPath);
        }
        else//未保存到本地
        {
        	if(Util.saveScreen(this))//保存到本地
            {
        		bmp = BitmapFactory.decodeFile(Util.screenPath);
        		isSave = true;
            }
        	else//保存失败
        	{
        		bmp = BitmapFactory.decodeFile(fileSrc);
        	}
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The thumbnail is encoded as JPEG at quality 25 to keep thumbData small.
        bmp.compress(Bitmap.CompressFormat.JPEG, 25, baos);
        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // true posts to the timeline scene, and false posts to a chat session.
        req.scene = isTimeLine?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        wxApi.sendReq(req);
	}
	
	/**
	 * 显示分享窗口
	 */
	private void showShareDlg()
	{
		// A new dialog is built on each menu tap, and this activity receives the chosen target
		// through onShareBtnTaped.
		ShareDialog dlg = new ShareDialog(this);
		dlg.setListener(this);
		dlg.show();
	}

	@Override
	public void onShareBtnTaped(ShareDialog.ShareType type)
	{
		// Maps each ShareType to its target; WECHAT and TIMELINE share one method that differs
		// only in the scene flag.
		if(type == ShareDialog.ShareType.SHARE_TO_WEIBO)//微博
		{
			shareToWeibo();
		}
		else if(type == ShareDialog.ShareType.SHARE_TO_WECHAT)//微信
		{
			shareToWeChat(false);
		}
		else if(type == ShareDialog.ShareType.SHARE_TO_TIMELINE)//朋友圈
		{
			shareToWeChat(true);
		}
	}

}
