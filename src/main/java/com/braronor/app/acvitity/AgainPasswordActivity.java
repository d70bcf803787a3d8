/*
 * Sets a new password for the phone number passed in under the "value" extra. The confirm button
 * checks that both fields are filled, that the first is 6 to 16 characters long and that the two
 * fields match. register then posts the phone and password to resetReq on a worker thread. The
 * JSON reply is read into a map, and back on the UI thread status "1" shows a success toast and
 * closes the screen. Any other status, or an exception, shows a failure toast.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.braronor.app.R;
import com.braronor.app.until.HttpUtil;
import com.braronor.app.until.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * description:重置密码
 */
public class AgainPasswordActivity extends Activity implements
		View.OnClickListener {

	private Button fanhui, queding;

	private EditText onepassword, twopassword;
	private String phone;
	private String serverUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.againpassword_activity);
		// phone comes from the launching intent and is sent as the s parameter; it is null if the
		// extra is absent.
		phone=this.getIntent().getStringExtra("value");
	
		init();
	}

	public void init() {
		fanhui = (Button) findViewById(R.id.shezhi_fanhui);
		queding = (Button) findViewById(R.id.shezhi_queding);
		onepassword = (EditText) findViewById(R.id.onepassword);
		twopassword = (EditText) findViewById(R.id.twopassword);
		fanhui.setOnClickListener(this);
		queding.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.shezhi_fanhui:
			this.finish();
			break;
		// 确定
		case R.id.shezhi_queding:
			// An empty first or second field stops here with the passwordkong dialog, before
			// length or match are checked.
			if ("".equals(onepassword.getText().toString())
					|| onepassword.getText().toString() == null
					|| "".equals(twopassword.getText().toString())
					|| twopassword.getText().toString() == null) {
				this.passwordkong();
			} else {
				// Only the first field's length is checked, since the match test below forces the
				// second to the same length; for example, 5 characters gives the passwordlong
				// dialog.
				if (onepassword.length() < 6 || onepassword.length() > 16) {

					this.passwordlong();

				} else {

					if (onepassword.getText().toString()
							.equals(twopassword.getText().toString())) {
						String password=onepassword.getText().toString();
						// register returns at once, and the outcome arrives later on the UI
						// thread.
						register(phone,password);
						Intent intenet=new Intent();
						intenet.putExtra("values", "1");
						intenet.setClass(AgainPasswordActivity.this, ForgetPasswordActivity.class);
					} else {
						Toast.makeText(AgainPasswordActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT)
								.show();
					}

				}

			}

		default:
			break;
		}
	}

	/**
	 * Both dialogs have an OK button with an empty handler, so dismissing them returns to the form
	 * unchanged.
	 */
	private void passwordlong() {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setIcon(R.drawable.ic_launcher);
		normalDia.setTitle("提示");
		normalDia.setMessage("密码长度须为6-16位");
		normalDia.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		normalDia.create().show();
	}

	/**
	 * name carries the phone number; the request uses the short keys s and p.
	 */
	private void register(final String name,final String password) {

		new Thread(new Runnable() {

			public void run() {

				serverUrl = getResources().getString(R.string.serverUrl);
				serverUrl += "resetReq";
				Log.i("resetReq", "register_serverUrl="+serverUrl);
				try {

					Map<String, String> params = new HashMap<String, String>();
					params.put("s", name);
					params.put("p", password);
					Log.i("resetReq", "register_params="+params.keySet());
					byte[] data = HttpUtil.httpPost(serverUrl, params);
					String str2 = new String(data);
					Log.i("resetReq", "register_str2="+str2);
					if (data != null) {

						String jsonStr = new String(data);
						Log.i("resetReq", "register_jsonStr="+jsonStr);
						// jsonToMap is given the expected keys status, msg and data, and only
						// status is read below.
						final Map<String, Object> map = JsonUtil.jsonToMap(
								jsonStr, new String[] { "status", "msg",
										"data" });
						Log.i("resetReq", "register_map="+map);
						AgainPasswordActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Runs through runOnUiThread because the toast and finish must run
								// on the UI thread; status is compared as text with "1".
								String status = map.get("status").toString();
								Log.i("resetReq", "register_status="+status);
								if ("1".equals(status)) {
									
									
									Toast.makeText(AgainPasswordActivity.this,
											"密码设置成功", Toast.LENGTH_SHORT).show();
									AgainPasswordActivity.this.finish();

								} else {
									Toast.makeText(AgainPasswordActivity.this,
											"密码设置失败", Toast.LENGTH_SHORT).show();
								}

							}
						});

					}

				} catch (Exception e) {
					// Network or parse errors land here and show the same failure toast as a
					// status other than "1".
					e.printStackTrace();
					AgainPasswordActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AgainPasswordActivity.this, "密码设置失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
	}

	private void passwordkong() {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setIcon(R.drawable.ic_launcher);
		normalDia.setTitle("提示");
		normalDia.setMessage("请输入密码");
		normalDia.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		normalDia.create().show();
	}

}
