/*
 * Shows the app version and a button whose label reports the image cache size, and lets the user
 * open feedback or clear the cache. Clearing shows a loading dialog first. A background task then
 * empties the image loader's disc and memory caches. Back on the UI thread, it resets the label,
 * dismisses the dialog and shows a toast.
 */
package com.alroren.markforface;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	private Button												feedbackBtn;
	private Button												clearCacheBtn;
	private Dialog												dlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		ActionBar actionBar=getActionBar();
	 	actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navbar_bg));
	 	actionBar.setTitle("关于");
	 	actionBar.setDisplayHomeAsUpEnabled(true);
	 	dlg=Util.createLoadingDialog(this, "正在清除缓存...");
	 	TextView versionTextV=(TextView)findViewById(R.id.about_version_textV);
	 	versionTextV.setText("v"+Util.getAppVersion(this));
	 	clearCacheBtn=(Button)findViewById(R.id.about_clear_cache_btn);
		// cache size in MB
		long cacheSize=Util.getFileSize(Util.cachePath)/1048576L; 
		// The size is in whole megabytes, truncated by integer division: 1.5 MB of files shows as
		// 1MB, and anything under 1 MB shows as 0MB.
		clearCacheBtn.setText("清除缓存（"+cacheSize+"MB）");
		clearCacheBtn.setOnClickListener(this);
		feedbackBtn=(Button)findViewById(R.id.about_feedback_btn);
		feedbackBtn.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void onClick(View v) {
		if(v==feedbackBtn){
			FeedbackAgent agent = new FeedbackAgent(this);
	        agent.startFeedbackActivity();
		}else if(v==clearCacheBtn){
			clearCache();
		}
	}
	
	private void clearCache(){
		// The dialog is shown before the task starts and is dismissed only in onPostExecute, so it
		// covers the whole clearing run; doInBackground never reads the empty string argument.
		dlg.show();
		ClearCacheTask task=new ClearCacheTask();
		task.execute("");
	}
	
	public class ClearCacheTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The label is set to zero directly instead of measuring the cache directory again.
			clearCacheBtn.setText("清除缓存（0MB）");
			dlg.dismiss();
			Util.showShortToast(AboutActivity.this, "缓存已清空！");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			// Both caches are cleared off the UI thread, and onPostExecute ignores the null
			// result.
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			return null;
		}
		
	}

}
