/*
 * Presents a dialog with three share buttons and reports which one was tapped, as a ShareType
 * value, to one registered ShareBtnOnClickListener. The caller must call setListener for taps to
 * do anything besides closing the dialog.
 */
package com.alroren.markforface;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class ShareDialog extends Dialog implements View.OnClickListener
{
	private Button wbBtn, wechatBtn, timeLineBtn;
	/**
	 * Only one listener is kept; setListener replaces any earlier one.
	 */
	private ShareBtnOnClickListener listener;

	public ShareDialog(Context context)
	{
		super(context);
		setContentView(R.layout.share_layout);
		wbBtn = (Button)findViewById(R.id.share_to_weibo_btn);
		wbBtn.setOnClickListener(this);
		wechatBtn = (Button)findViewById(R.id.share_to_wechat_btn);
		wechatBtn.setOnClickListener(this);
		timeLineBtn = (Button)findViewById(R.id.share_to_timeline_btn);
		timeLineBtn.setOnClickListener(this);
		
		setTitle(context.getResources().getString(R.string.actionbar_share_title));
	}
	
	public void setListener(ShareBtnOnClickListener listener)
    {
        this.listener = listener;
    }

	@Override
	public void onClick(View v)
	{
		// The dialog closes before the callback runs, so the share action starts with the dialog
		// already gone; with no listener set, a tap only closes it.
		dismiss();
		if(v==wbBtn)//微博
		{
			if(listener!=null)
			{
				listener.onShareBtnTaped(ShareType.SHARE_TO_WEIBO);
			}
		}
		else if(v==wechatBtn)//微信
		{
			if(listener!=null)
			{
				listener.onShareBtnTaped(ShareType.SHARE_TO_WECHAT);
			}
		}
		else if(v==timeLineBtn)//朋友圈
		{
			if(listener!=null)
			{
				listener.onShareBtnTaped(ShareType.SHARE_TO_TIMELINE);
			}
		}
	}
	
	/**
     * 三个按钮点击后的回调方法
     */
    public interface ShareBtnOnClickListener
    {
        /**
         * 事件回调方法
         * 参数shareType点击类型
         */
        void onShareBtnTaped(ShareType shareType);
    }

	/**
	 * 分享类型
	 *
	 */
	public enum ShareType{SHARE_TO_WEIBO,SHARE_TO_WECHAT, SHARE_TO_TIMELINE}
}
