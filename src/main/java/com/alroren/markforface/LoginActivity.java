/*
 * Logs a user in with a nickname and password, or opens registration. It first checks the network
 * and that both fields are non-empty, then posts them as a JSON body to user/login while a loading
 * dialog shows. A success reply that carries an error object is still treated as a failure and
 * reported by its statusCode. Otherwise the user is saved under the typed name and the screen
 * closes. Every outcome, including a failure to build the request body, dismisses the dialog.
 */
package com.alroren.markforface;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private Button					loginBtn;
	private Button					resgisterBtn;
	private EditText				nameEditText;
	private EditText				passwordEditText;
	private Dialog					dlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		ActionBar actionBar = getActionBar();
	 	actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navbar_bg));
	 	actionBar.setTitle("登录");
	 	actionBar.setDisplayHomeAsUpEnabled(true);
	 	loginBtn=(Button)findViewById(R.id.login_btn);
	 	loginBtn.setOnClickListener(this);
	 	resgisterBtn=(Button)findViewById(R.id.login_register_btn);
	 	resgisterBtn.setOnClickListener(this);
	 	
	 	nameEditText=(EditText)findViewById(R.id.login_username_edittext);
	 	passwordEditText=(EditText)findViewById(R.id.login_password_edittext);
 
		dlg=Util.createLoadingDialog(this, "正在登录...");
	}

	public void onClick(View v) {
		if(v==loginBtn){
			login();
		}else if(v==resgisterBtn){
			Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
			startActivity(intent);
		}
	}
	
	private void login(){
		if(!Util.isNetWorkAvailable(this)){
			Util.showLongToast(this, "当前网络不可用！");
			return;
		}
		// replace strips every space, including inner ones, so "a b" is sent as "ab" and an
		// all-space entry counts as empty. nameStr is final because the response handler reads it
		// later to save the user.
		final String nameStr=nameEditText.getText().toString().replace(" ", "");
		if(nameStr.length()<=0){
			Util.showLongToast(this, "请输入昵称！");
			return;
		}
		String passwordStr=passwordEditText.getText().toString().replace(" ", "");
		if(passwordStr.length()<=0){
			Util.showLongToast(this, "请输入密码！");
			return;
		}
		dlg.show();
		// Keys and values are paired by index, so their order must match.
		String keys[]={"username","password"};
		Object values[]={nameStr,passwordStr};
		try {
			HttpEntity httpEntity=Util.jsonToEntity(keys, values);
			MHttpClient.post(this, "user/login", httpEntity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							dlg.dismiss();
							Util.showLog("login:"+response.toString());
							// The server may answer with HTTP success yet put an error object in
							// the body; that object's statusCode, not the HTTP one, picks the
							// message shown.
							JSONObject errorObj=response.optJSONObject("error");
							if(errorObj!=null){
								Util.showErrorMsgWithErrorCode(LoginActivity.this,errorObj.optInt("statusCode"));
								return;
							}
							Util.saveUser(LoginActivity.this, response, nameStr);
							Util.showShortToast(LoginActivity.this, "登录成功！");
							finish();
						}

						// This overload runs when the failure body parses as JSON; the next one
						// handles a plain-text or missing body. Both report the HTTP status code.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							dlg.dismiss();
							Util.showLog("login_error:statusCode="+statusCode+"throwable="+throwable.getMessage()+(errorResponse!=null?errorResponse.toString():"好像出错了哦，请重试！"));
							Util.showErrorMsgWithErrorCode(LoginActivity.this,statusCode);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							dlg.dismiss();
							Util.showLog("login_error:statusCode="+statusCode+"throwable="+throwable.getMessage()+(responseString!=null?responseString.toString():"好像出错了哦，请重试！"));
							Util.showErrorMsgWithErrorCode(LoginActivity.this,statusCode);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			dlg.dismiss();
			Util.showLongToast(this, "好像出错了哦，请重试！");
		} 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
