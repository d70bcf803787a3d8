/*
 * Signs the user in with phone and password and keeps the session in the "userInfo" preferences.
 * onClick checks both fields locally, then login posts them on a worker thread as "s" and "p" to
 * serverUrl + "login". The worker keeps the parsed User and its msg in fields, and the handler
 * acts on the main thread by message.what. On 1 it stores the user's fields and opens MyActivity,
 * on 0 it shows the server's msg, and on -1 it reports a connection failure. The handler re-reads
 * both EditTexts, so it stores their text as it is when the reply arrives.
 */
package com.braronor.app.acvitity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.model.User;
import com.braronor.app.until.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/*
 * 登录页面: 手机号和密码登录, 成功后把用户信息存入 "userInfo" 并回到我的页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private Button fanhui; // 返回
	private Button denglu; // 登录按钮
	private EditText edit_phone; // 手机号
	private EditText edit_password; // 密码
	private TextView zhuce; // 注册
	private TextView wangji; // 忘记密码
	private String serverUrl;
	/**
	 * The server message of the last reply; the worker writes it before sending the message, so
	 * case 0 has text to show.
	 */
	private String msg;
	/**
	 * The last parsed response; the handler reads user.data only for message 1, which is sent only
	 * when status is "1".
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		init();
	}

	public void init() {
		fanhui = (Button) findViewById(R.id.login_fanhui);
		denglu = (Button) findViewById(R.id.login_button);
		edit_phone = (EditText) findViewById(R.id.login_phone);
		edit_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		edit_password = (EditText) findViewById(R.id.login_password);
		zhuce = (TextView) findViewById(R.id.login_zhuce);
		wangji = (TextView) findViewById(R.id.login_wangji);
		fanhui.setOnClickListener(this);
		denglu.setOnClickListener(this);
		zhuce.setOnClickListener(this);
		wangji.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui: // 返回
			// Back always starts a new MyActivity and finishes this one, rather than only leaving
			// this screen.
			Intent my = new Intent(LoginActivity.this, MyActivity.class);
			startActivity(my);
			finish();
			break;
		case R.id.login_zhuce: // 注册
			Intent zc = new Intent(LoginActivity.this, ZhuCeActivity.class);
			startActivity(zc);
			break;
		case R.id.login_wangji: // 忘记密码
			Intent wj = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
			startActivity(wj);
			break;
		case R.id.login_button: // 登录
			String phone = edit_phone.getText().toString();
			String password = edit_password.getText().toString();
			// The phone is checked before the password, so at most one toast appears; only empty
			// strings are rejected, and whitespace passes.
			if ("".equals(phone)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(password)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				login(phone, password);
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				// 记录用户信息, 我的页面和个人信息页面读取这些
				SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
				// Other screens test "name" and "mima" for non-emptiness to decide whether a user
				// is logged in.
				editor.putString("name", edit_phone.getText().toString());
				editor.putString("mima", edit_password.getText().toString());
				editor.putString("uid", user.data.uid);
				editor.putString("avatar", user.data.avatar);
				editor.putString("mobile", user.data.mobile);
				editor.putString("approve", user.data.approve);
				// commit writes synchronously, so the values are stored before MyActivity is
				// started.
				editor.commit();
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(LoginActivity.this, MyActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
				break;
			case 0:
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(LoginActivity.this, "与服务器连接异常", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void login(final String phone, final String password) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One Message is obtained up front; each path sets its what, and the single
				// sendMessage after the try delivers it.
				Message message = handler.obtainMessage();
				serverUrl = getResources().getString(R.string.serverUrl);
				serverUrl += "login";
				Log.i("login", "login_serverUrl=" + serverUrl);
				Map<String, String> params = new HashMap<String, String>();
				params.put("s", phone);
				params.put("p", password);
				try {
					byte[] data = HttpUtil.httpPost(serverUrl, params);
					String json = new String(data);
					Log.i("login", "login_json=" + json);
					Gson gson = new Gson();
					user = gson.fromJson(json, User.class);
					// If parsing yields null, reading msg throws here, and the catch turns it into
					// -1.
					msg = user.msg;
					if ("1".equals(user.status)) {
						Log.i("login", "login_uid=" + user.data.uid);
						message.what = 1;
					} else {
						message.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = -1;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
}
