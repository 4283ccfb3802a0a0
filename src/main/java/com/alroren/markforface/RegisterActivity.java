/*
 * Collects a username and password, checks them locally, and posts them as JSON to the "user"
 * endpoint through MHttpClient, closing the screen when the reply carries no error object.
 * onCreate sets up the action bar, the loading dialog and the button listener; onClick routes the
 * button to register. The dialog is shown just before sending and dismissed again on every
 * outcome.
 */
package com.alroren.markforface;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alroren.markforface.entity.MHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Dialog dlg;
	private EditText nameEditText, passwordEditText;
	private Button registerBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);

		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navbar_bg));
		actionBar.setTitle("注册");
		actionBar.setDisplayHomeAsUpEnabled(true);

		dlg = Util.createLoadingDialog(this, "请稍候...");
		nameEditText = (EditText)findViewById(R.id.register_username_edittext);
		passwordEditText = (EditText)findViewById(R.id.register_password_edittext);
		registerBtn = (Button)findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compared by identity, since this activity is the click listener only for registerBtn.
		if(v == registerBtn) {
			// 注册
			register();
		}
	}

	private void register() {
		if(!Util.isNetWorkAvailable(this))
			Util.showLongToast(this, "当前网络不可用！");
		else {
			// Every space is removed, not just leading and trailing ones, so "a b" is sent as
			// "ab", and a name of only spaces becomes empty and is rejected.
			String nameStr = nameEditText.getText().toString().replace(" ","");
			if(nameStr.length() <= 0)
				Util.showLongToast(this, "昵称不能为空！");
			else {
				String password = passwordEditText.getText().toString().replace(" ","");
				// Length is measured after spaces are removed, so at least six characters are
				// required: "ab c12" becomes "abc12" (5) and is rejected.
				if(password.length() <= 5)
					Util.showLongToast(this, "密码不能少于6位！");
				else {
					dlg.show();
					// Keys and values are parallel arrays, paired by index when the JSON body is
					// built.
					String[] keys = {"username", "password"};
					Object[] values = {nameStr, password};
					try {
						HttpEntity httpEntity = Util.jsonToEntity(keys, values);
						MHttpClient.post(this, "user", httpEntity, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								dlg.dismiss();
								Util.showLog("register:" + response.toString());
								// A successful HTTP reply can still report failure; the presence
								// of an "error" object decides, and its statusCode picks the
								// message shown.
								JSONObject errorObj = response.optJSONObject("error");
								if(errorObj != null) {
									Util.showErrorMsgWithErrorCode(RegisterActivity.this, errorObj.optInt("statusCode"));
								}
								else {
									Util.showLongToast(RegisterActivity.this, "注册成功, 马上登录！");
									finish();
								}
							}

							// Used when the failure body parsed as a JSON object; if errorResponse
							// is null, a generic retry message is appended instead.
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
												  JSONObject errorResponse) {
								dlg.dismiss();
								Util.showLongToast(RegisterActivity.this, "statusCode=" + statusCode + "throwable=" +
										throwable.getMessage() + (errorResponse != null ? errorResponse.toString() : "好像出错了哦，请重试！"));
							}

							// Used when the failure body is not a JSON object; responseString is
							// shown as it is when present.
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								dlg.dismiss();
								Util.showLongToast(RegisterActivity.this, "statusCode=" + statusCode + "throwable=" +
										throwable.getMessage() + (responseString != null ? responseString.toString() : "好像出错了哦，请重试！"));
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						// Reached only if building the entity fails, before any request is sent,
						// so no callback will dismiss the dialog.
						dlg.dismiss();
						Util.showLongToast(this, "好像出错了哦，请重试！");
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home id is the action bar's up arrow enabled in onCreate, and it closes the screen.
		if(item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

}
