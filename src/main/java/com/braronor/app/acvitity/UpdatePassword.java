/*
 * Changes the signed-in user's password. onCreate reads the uid from the "userInfo" preferences.
 * onClick requires all three fields to be filled and the new password to match its confirmation,
 * then calls inits. inits posts uid, old password and new password as u, p1 and p2 to the
 * "editPasswd" endpoint on a new thread and parses the reply with Gson into Feedback. The thread
 * prepares its own Looper, so it shows toasts and starts MyActivity directly, without going
 * through runOnUiThread.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.model.Feedback;
import com.braronor.app.until.CommonUtil;
import com.braronor.app.until.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdatePassword extends Activity implements OnClickListener {
	private Button fanhui;
	private EditText yuanmima;
	private EditText xinmima;
	private EditText querenxinmima;
	private Button upadte_queding;
	private String serverUrl;
	private String uid;
	/**
	 * Server message from the latest reply, written on the worker thread and shown when the status
	 * isn't "1".
	 */
	private String msg;

	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updatepassword);
		fanhui=(Button) findViewById(R.id.update_fanhui);
		yuanmima=(EditText) findViewById(R.id.yuan_mima);
		xinmima=(EditText) findViewById(R.id.xin_mima);
		querenxinmima=(EditText) findViewById(R.id.queren_xinmima);
		upadte_queding=(Button) findViewById(R.id.upadte_queding);
		fanhui.setOnClickListener(this);
		upadte_queding.setOnClickListener(this);
		sp=this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Falls back to "" when no uid is stored; it is sent unchanged as "u".
		uid = sp.getString("uid", "");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.update_fanhui:
				finish();
				break;
			case R.id.upadte_queding:
				 if (yuanmima.getText().toString()==null || "".equals(yuanmima.getText().toString()) || xinmima.getText().toString()==null || ""
						 .equals(xinmima.getText().toString()) || querenxinmima.getText().toString()==null || "".equals(querenxinmima.getText().toString())){
				 	Toast.makeText(UpdatePassword.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", 1000).show();
				 	break;
				 }
				// A plain case-sensitive match between the two new fields; the old password is not
				// checked against the new one on this screen.
				if (querenxinmima.getText().toString().equals(xinmima.getText().toString())){
					inits(yuanmima.getText().toString(),xinmima.getText().toString());
				}else {
					Toast.makeText(UpdatePassword.this, "\u65b0\u5bc6\u7801\u4e0e\u786e\u8ba4\u65b0\u5bc6\u7801\u4e0d\u76f8\u540c", 1000).show();
					break;
				}

				break;
			default:
				break;
		}

	}
	private void inits(
			final String oldPassword,
			final String newPassword) {
		new Thread(new Runnable() {
			public void run() {
				// Must run before any toast on this thread, because Toast.makeText needs a Looper
				// on the calling thread.
				Looper.prepare();
				serverUrl=getResources().getString(R.string.serverUrl);
				serverUrl=serverUrl+"editPasswd";
				Map<String,String> params=new HashMap<String,String>();
				params.put("u", uid);
				params.put("p1", oldPassword);
				params.put("p2", newPassword);
				try {

					byte [] data=HttpUtil.httpPost(serverUrl, params);
					Log.i("update","update_data="+data);
					String json=new String(data);
					Log.i("update","update_json="+json);
					Gson gson = new Gson();
					Feedback register=gson.fromJson(json, Feedback.class);
					msg=register.msg;

					// A status of "1" with empty data shows no toast and keeps this screen open.
					if("1".equals(register.status)){
						if(register.data.length()>0){
							Toast.makeText(UpdatePassword.this, "\u4fee\u6539\u5bc6\u7801\u6210\u529f", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(UpdatePassword.this, MyActivity.class);
							startActivity(intent);
							UpdatePassword.this.finish();
						}
					}else{
						Toast.makeText(UpdatePassword.this, msg, 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs this thread's looper so the queued toast can be shown; it quits once the
				// toast has had its time, and the thread ends.
				CommonUtil.quitLooperLater();
				Looper.loop();
			}
		}).start();
	}
}
