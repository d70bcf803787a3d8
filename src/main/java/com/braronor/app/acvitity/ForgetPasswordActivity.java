/*
 * Handles the first step of password recovery. The user enters a phone number and taps the
 * verification area; this starts a 120-second countdown and asks the server's "code" endpoint for
 * a code, which is kept in the field code. The next button compares the typed code with the stored
 * one, and on a match opens AgainPasswordActivity with the phone number as the "value" extra. The
 * request runs on a worker thread and reports back through runOnUiThread, while the countdown runs
 * on a separate thread that posts label updates through mHandler.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.model.ZhaoHPassword;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	private Button fanhui;
	private EditText phone;
	private EditText yanzheng;
	private LinearLayout yanzhengnbut;
	private TextView timeNum;
	private Button yixiabu;
	private String serverUrl;
	ZhaoHPassword zhaohui;
	/**
	 * Stays null until a successful response arrives; the next-step check compares the typed input
	 * against it.
	 */
	String code;
	private Handler mHandler = new Handler();
	/**
	 * Countdown seconds shared by the timer thread and its posted label updates; it is reset to
	 * 120 when the countdown ends.
	 */
	int i = 120;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.forgetpassword);
		//获取判断字段
		Intent intent=getIntent();
		String txt= intent.getStringExtra("values");
		// finish() only schedules the close, so onCreate continues and init still runs.
		if ("1".equals(txt)){
			finish();
		}
		init();
	}
	public void init(){
		fanhui=(Button) findViewById(R.id.fanhui_zhaohui_but);
		yanzhengnbut=(LinearLayout) findViewById(R.id.yanzheng_lin);
		yixiabu=(Button) findViewById(R.id.xiayubu_but);
		phone=(EditText) findViewById(R.id.phone_text);
		phone.setInputType(InputType.TYPE_CLASS_PHONE);//电话号码输入
		yanzheng=(EditText) findViewById(R.id.yanzhengma_et);
		timeNum=(TextView) findViewById(R.id.yanzhengma_text);
		//把监听注册到点击事件上
		fanhui.setOnClickListener(this);
		yanzhengnbut.setOnClickListener(this);
		yixiabu.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fanhui_zhaohui_but:
			finish();
			break;
		case R.id.yanzheng_lin:
			//如果输入框手机号长度>0
			if(phone.length()>0){
				//取值,判断手机号是不是正确的,长度是11,第一位为1的
				//把第一位赋值给变量
				String yi=phone.getText().toString().substring(0, 1);
				//如果手机号长度为11,并且第一位为1,如果为1XXXXXXXXXX
				if(phone.length()==11&&"1".equals(yi)){
					//如果不是空
					if(phone.getText().toString()!=null&&!"".equals(phone.getText().toString())){
						//开启线程计时
						new Thread(new ClassCut()).start();
						//取值然后传参数去请求
						String s_name=phone.getText().toString();
						String v_yanzheng="2";
						//传递这两个参数,获取验证码
						yanzheng(s_name,v_yanzheng);
					}else{
						Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.xiayubu_but:
			//如果验证码输入框不为空
			if(yanzheng.getText().toString()!=null&&!"".equals(yanzheng.getText().toString())){
				//用输入的验证码去和接口的验证码去对比一下
				if(yanzheng.getText().toString().equals(code)){
					String name=phone.getText().toString();
					Intent intenet=new Intent();
					//把手机号传给输入密码界面
					intenet.putExtra("value", name);
					intenet.setClass(this, AgainPasswordActivity.class);
					startActivity(intenet);//去跳转
					finish();
					
				}else{
					Toast.makeText(ForgetPasswordActivity.this, "对不起，找回密码验证错误", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ForgetPasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	public void yanzheng(final String s_name,final String v_yanzheng) {
		new Thread(new Runnable() {//开启子线程

			public void run() {
				serverUrl = getResources().getString(R.string.serverUrl);
				// 构建URLParam实例
				URLParam urlParam = new URLParam(null);
				//添加请求参数
				try {
					urlParam.addParam("s", s_name);
					urlParam.addParam("z", v_yanzheng);
					Log.i("zhaohui", "urlParam="+urlParam);
					String params = urlParam.getParams();
					// The final address is the base URL from resources, then "code", then the
					// query string built from s and z.
					serverUrl += "code" + params;
					Log.i("zhaohui", "serverUrl="+serverUrl);
					byte[] data = HttpUtil.httpGet(serverUrl); // 按site拼成接口调用地址，发送请求
					//将字节数组转化为字符串
					String json = new String(data);
					
					//将服务器端返回的json字符串进行封装处理
					Gson gson = new Gson();
					zhaohui = gson.fromJson(json, ZhaoHPassword.class);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Log.i("zhaohui", "zhaohui_zhaohui="+zhaohui);
							//如果服务器返回的status为1 
							if (zhaohui != null && "1".equals(zhaohui.status)) {
								//如果接口返回的验证码长度大于o
								if (zhaohui.data.code.length() > 0) {
									//随便去提示一下是否端接到了数据JSON返回我验证码
									Toast.makeText(ForgetPasswordActivity.this, "验证码获取成功",
											Toast.LENGTH_SHORT).show();
									//然后把提示成功的验证码获取出来,用字符串,存储起来
									code=zhaohui.data.code;
								} else {
									Toast.makeText(ForgetPasswordActivity.this, "验证失败",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(ForgetPasswordActivity.this, "服务器出现异常",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					// Network or parse failures show the same toast as a bad status.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ForgetPasswordActivity.this, "服务器出现异常",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	//倒计时任务
	class ClassCut implements Runnable{
		/**
		 * Each pass lowers i by one and then sleeps for a second. The posted runnable reads i when
		 * it runs on the main thread, so the first label shows 119 and the last shows 0 before
		 * "重新发送" appears.
		 */
		@Override
		public void run() {
			//倒数,减到0为止
			while(i >0){
				//倒数
				i--;
				//mHandler.post  post可以吧接下来的内容添加到队列 等线程创建完毕  立刻去调用这个队列里面的方法
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						//TextView    设置   下面的这句  可以理解为   textview1.setText(......
						timeNum.setText("获取成功"+i+"秒");
					}
				});
				try {
					// An interruption is only printed; the loop carries on counting down.
					Thread.sleep(1000);//暂停一秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//显示再度发送的提示
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					timeNum.setText("重新发送");
				}
			});
			//恢复默认值
			i=120;
		}
	}
}
