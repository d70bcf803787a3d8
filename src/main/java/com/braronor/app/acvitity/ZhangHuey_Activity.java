/*
 * Shows the account balance for the uid saved in the "userInfo" preferences, and opens the
 * withdrawal or withdrawal-record screens. onCreate reads the uid and, when it is non-empty,
 * zhanghu starts a worker thread that sends a GET request to the serverUrl resource plus
 * "getAccount" and the uid parameter. The thread parses the JSON reply with Gson into the shared
 * field ye, then posts message 1 to handler, which writes ye.data.balance into the yue view on the
 * main thread. Any exception in the thread posts -1, which shows a toast instead. The two rows
 * turn grey when tapped and go back to white in onRestart.
 */
package com.braronor.app.acvitity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.model.ZhangHuYE;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;

/*
 * 账户余额页面
 */
public class ZhangHuey_Activity extends Activity implements View.OnClickListener{
	private TextView fanhui , yue ;//返回
	private SharedPreferences sp;
	private RelativeLayout tiqian , tiqianjilu ; //提现、提现记录按钮
	private String uid ; //登录ID
	private SharedPreferences.Editor editor;
	private String serverUrl; //服务器地址	
	/**
	 * Written by the worker thread in zhanghu and read in handleMessage; it is read only after
	 * message 1, which is sent when status is "1" and the balance is non-empty.
	 */
	ZhangHuYE ye; //账户余额实体类
@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhanghuey_activity);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
		uid = sp.getString("uid", "");
		Log.i("ZhangHuYE","uid="+uid);
		// With an empty uid no request is made, so yue keeps its layout text. Calling zhanghu
		// before the views are looked up works because handler runs on the main thread and cannot
		// handle the reply until onCreate returns.
		if(null != uid && !"".equals(uid)){
			zhanghu(uid); //账户余额接口
		}	
		yue = (TextView) findViewById(R.id.zhanghu_ye_text); //账户余额
		fanhui = (TextView) findViewById(R.id.yue_fanhui); //返回
		tiqian = (RelativeLayout) findViewById(R.id.zhanghu_tiqian_rl); //提现
		tiqianjilu = (RelativeLayout) findViewById(R.id.zhanghu_tiqianjilu_rl); //提现记录
		tiqian.setBackgroundColor(Color.parseColor("#FFFFFF"));
		tiqianjilu.setBackgroundColor(Color.parseColor("#FFFFFF"));
		fanhui.setOnClickListener(this);
		tiqian.setOnClickListener(this);
		tiqianjilu.setOnClickListener(this);
	}

 
//账户余额接口
@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
	@Override
	public void handleMessage (Message msg){
		// Message 1 means a non-empty balance was parsed into ye. Message -1 means the request or
		// parsing threw an exception.
		switch (msg.what) {
		case 1:
			yue.setText(ye.data.balance);				
			break;
		case -1:
			Toast.makeText(ZhangHuey_Activity.this, "未知错误", Toast.LENGTH_SHORT).show();
			break;
		}
	}
};	
/**
 * Runs the whole request off the main thread and reports back only through handler.
 */
public void  zhanghu(final String uid){
		new Thread(new Runnable(){
			@Override
				public void run (){
				Message message = handler.obtainMessage();
				// The field is reset from the resource on every call, so repeated calls do not
				// stack "getAccount" onto an earlier URL.
				serverUrl = getResources().getString(R.string.serverUrl);				
				URLParam urlParam = new URLParam(null); //封装请求参数				
				try {
					urlParam.addParam("uid", uid);	
					Log.i("zhuce","urlParam="+urlParam);					
					String params = urlParam.getParams();
					serverUrl +="getAccount"+params;					
					Log.i("zhuce","serverUrl="+serverUrl);
					byte[]	ye_data = HttpUtil.httpGet(serverUrl);					
					Log.i("ZhangHuYE","ye_data="+ye_data);
					String ZhangHuYE_str2 = new String(ye_data);					
					Log.i("ZhangHuYE","ZhangHuYE_str2="+ZhangHuYE_str2);
					 Gson gson = new Gson();				
					// A reply without data or balance makes the following dereferences throw, and
					// that ends in the -1 toast through the catch block.
					ye = gson.fromJson(ZhangHuYE_str2, ZhangHuYE.class);	
					Log.i("ZhangHuYE","ZhangHuYE_ye="+ye);
					 Log.i("ZhangHuYE","ZhangHuYE_ye.status="+ye.status);
						// Status is compared as the string "1". Any other status, like an empty
						// balance below, is only logged, so the user sees no message and the
						// balance text stays unchanged.
						if("1".equals(ye.status)){
							 Log.i("ZhangHuYE","ZhangHuYE_ye="+"连接服务器成功");
							 Log.i("ZhangHuYE","ZhangHuYE_ye.length()="+ye.data.balance.length());
							 Log.i("ZhangHuYE","ZhangHuYE_ye="+ye.data.balance);
							 if (ye.data.balance.length() > 0) {
								 Log.i("ZhangHuYE","ZhangHuYE_ye="+"获取余额成功");
								message.what =1 ;
								handler.sendMessage(message);
							 }else {
									 Log.i("ZhangHuYE","ZhangHuYE_ye="+"获取余额失败");							 
							}
						}else {
							 Log.i("ZhangHuYE","ZhangHuYE_ye="+"连接服务器失败");
						}				
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}			
		}).start();	
}	
	@SuppressLint("ResourceAsColor") @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yue_fanhui:
				this.finish();
				break;
			case R.id.zhanghu_tiqian_rl:
				Intent intent=new Intent();
				intent.putExtra("uid",uid);	
				// Passes whatever yue shows at click time. Before the reply arrives, that is the
				// layout's initial text.
				intent.putExtra("yue",yue.getText().toString());					
				SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
				// commit writes synchronously, so the "yue" value is stored before TiXianActivity
				// starts.
				editor = settings.edit(); //点击的时候存上余额
				editor.putString("yue",yue.getText().toString());
				editor.commit();				
				Log.i("ZhangHuYE","uid="+uid);				
				Log.i(" yue.getText().toString()"," yue.getText().toString()="+yue.getText().toString());
				// The grey highlight stays until onRestart, which runs when the user comes back
				// from the started screen.
				tiqian.setBackgroundColor(Color.parseColor("#E5E5E4"));
				intent.setClass(this, TiXianActivity.class);
				startActivity(intent);
				break;
			case R.id.zhanghu_tiqianjilu_rl:
				Intent intent2=new Intent();
				intent2.putExtra("uid",uid);
				Log.i("ZhangHuYE","uid="+uid);
				tiqianjilu.setBackgroundColor(Color.parseColor("#E5E5E4"));
				intent2.setClass(this, TiXianJiLuActivity.class);
				startActivity(intent2);
				break;
			default:
				break;
			}			
		}
	@Override
	protected void onStart() {
		Log.v("ZhangHuYE","---------------onStart--------------------");
		super.onStart();
		
	}

	@Override
	protected void onRestart() {
		Log.v("ZhangHuYE", "---------------onRestart--------------------");
		tiqian.setBackgroundColor(Color.parseColor("#FFFFFF"));
		tiqianjilu.setBackgroundColor(Color.parseColor("#FFFFFF"));
		super.onRestart();		
	}

	@Override
	protected void onResume() {
		Log.v("ZhangHuYE","---------------onResume--------------------");
		super.onResume();
	
	}

	@Override
	protected void onPause() {
		Log.v("ZhangHuYE","---------------onPause--------------------");
		super.onPause();

	}

	@Override
	protected void onStop() {
		Log.v("ZhangHuYE","---------------onStop--------------------");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		Log.v("ZhangHuYE","---------------onDestroy--------------------");
		super.onDestroy();
		
	}
	
	
}
