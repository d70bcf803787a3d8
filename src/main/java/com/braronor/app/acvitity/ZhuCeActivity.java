/*
 * Registers a new account by phone number, an SMS-style verification code, a password and a
 * nickname. Tapping the code area checks that the number has 11 digits starting with 1, then
 * yanzheng sends a GET request to "code" on a worker thread. The reply is handled on the UI
 * thread, which stores the returned number in code and starts the ClassCut countdown. The register
 * button checks the fields and the entered code against code, then register POSTs to "reg". On
 * success, handler moves to MyActivity; a server refusal shows yizhuce with the server's msg. The
 * fields msg, code and i are shared between the worker threads and the UI.
 */
package com.braronor.app.acvitity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braronor.app.R;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;
import com.braronor.app.until.JsonUtil;
import com.braronor.app.web.XieYiWeb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 注册页面
 */

public class ZhuCeActivity extends Activity implements View.OnClickListener {
	private TextView yanzhengtext; // 验证码获取形式
	private LinearLayout yanzhenglin; // 验证码点击的
	private EditText edit_zhanghao;
	private EditText edit_password;
	private EditText edit_quepassword;
	private EditText edit_nicheng;
	private EditText edit_yanzheng;
	private Button queding; // 注册按钮
	private Button fanhui; // 返回按钮
	/**
	 * Holds the latest server "msg" from either request, set before the status is checked; yizhuce
	 * displays it.
	 */
	public String msg;
	/**
	 * phone and mima are filled only after a successful registration reply.
	 */
	public String phone;
	public String mima;
	private String serverUrl;
	private TextView xieyi2; // 协议

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhuce_activity);
		init();
	}

	public void init() {
		fanhui = (Button) this.findViewById(R.id.zhece_fanhui); // 返回
		yanzhenglin = (LinearLayout) this.findViewById(R.id.zhuce_linsd); // 验证码点击的
		queding = (Button) this.findViewById(R.id.zhuce_button); // 确定
		yanzhengtext = (TextView) this.findViewById(R.id.zhuce_yanzheng);
		xieyi2 = (TextView) this.findViewById(R.id.xieyi_web); // 用户协议网页
		edit_zhanghao = (EditText) this.findViewById(R.id.phone_edit); // 电话号码
		edit_zhanghao.setInputType(InputType.TYPE_CLASS_PHONE);// 私有输入法只能输入数字
		edit_yanzheng = (EditText) this.findViewById(R.id.yanzheng_edit); // 验证码
		edit_yanzheng.setInputType(InputType.TYPE_CLASS_PHONE); // 私有输入法只能输入数字
		edit_password = (EditText) this.findViewById(R.id.password_edit); // 密码
		edit_quepassword = (EditText) this
				.findViewById(R.id.queren_password_edit); // 确认密码
		edit_nicheng = (EditText) this.findViewById(R.id.nicheng_edit); // 昵称
		yanzhenglin.setOnClickListener(this);
		queding.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		xieyi2.setOnClickListener(this); // 点击协议网页

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xieyi_web:
			Intent intent = new Intent(ZhuCeActivity.this, XieYiWeb.class);
			startActivity(intent);
			break;
		case R.id.zhece_fanhui: // 返回
			Intent intent2 = new Intent(ZhuCeActivity.this, MyActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.zhuce_linsd: // 验证码
			if (edit_zhanghao.length() > 0) {
				// Safe to take the first character because the length was just checked to be above
				// zero.
				String yi = edit_zhanghao.getText().toString().substring(0, 1);
				if (edit_zhanghao.length() == 11 && "1".equals(yi)) {
					// A match with this fixed number skips the request and shows the yizhuce
					// dialog with whatever msg holds at that moment.
					if ("10000000000".equals(edit_zhanghao.getText()
							.toString())) { // 判断这个手机号是否已注册
						yizhuce(); // 这个号码已注册的提示
						return;
					}
					// 判断用户输入的手机号码是否为空
					if ((null != edit_zhanghao.getText().toString())
							&& !"".equals(edit_zhanghao.getText().toString())) {
						String s_name = edit_zhanghao.getText().toString();
						String v_yanzheng = "1";
						// ------------------连接服务器获取验证码接口------------------------------------------
						yanzheng(s_name, v_yanzheng);
					} else {
						Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.zhuce_button: // 确定按钮

			// 判断用户输入的手机号码是否为空
			if (null != edit_zhanghao.getText().toString()
					&& !"".equals(edit_zhanghao.getText().toString())) {

				// 判断用户输入的验证码是否为空
				if (null != edit_yanzheng.getText().toString()
						&& !"".equals(edit_yanzheng.getText().toString())) {

					// 判断用户输入的密码是否为6到16位
					if (edit_password.length() >= 6
							&& edit_password.length() <= 16) {
						// 判断用户接收两次密码是否一致
						if (edit_password.getText().toString()
								.equals(edit_quepassword.getText().toString())) {

							// The code is compared as a decimal string, so code 4821 matches
							// "4821" but not "04821". Until a code has been fetched, code holds 0.
							if (edit_yanzheng.getText().toString()
									.equals(Integer.toString(code))) {
								String name = edit_zhanghao.getText()
										.toString(); // 手机号码
								String password = edit_password.getText()
										.toString(); // 密码
								String yanzhengma = edit_yanzheng.getText()
										.toString(); // 验证码
								String nicheng = edit_nicheng.getText()
										.toString(); // 昵称
								// ------------------连接服务器注册接口------------------------------------------
								register(name, password, yanzhengma, nicheng);
							} else {
								Log.i("zhuce", "yanzheng=="
										+ edit_yanzheng.getText().toString()
										+ "code==" + code);
								yanzhengma();
							}

						} else {
							Toast.makeText(this, "两次输入密码不一致",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(this, "密码只能为6-16位", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}

			break;

		}
	}

	/**
	 * Set on the UI thread from the "code" field of the verification reply. Every later register
	 * attempt compares against it.
	 */
	int code;

	/**
	 * Sends the phone number as "s" and the flag as "z". Results come back through runOnUiThread
	 * rather than handler, so the toasts and the countdown start run on the main thread.
	 */
	public void yanzheng(final String s_name, final String v_yanzheng) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				serverUrl = getResources().getString(R.string.serverUrl);
				URLParam urlParam = new URLParam(null); // 封装请求参数
				try {
					urlParam.addParam("s", s_name);
					urlParam.addParam("z", v_yanzheng);
					Log.i("zhuce", "urlParam=" + urlParam);
					String params = urlParam.getParams();
					serverUrl += "code" + params;
					Log.i("zhuce", "serverUrl=" + serverUrl);
					byte[] yanzheng_data = HttpUtil.httpGet(serverUrl);
					final String yanzhengma_str = new String(yanzheng_data);
					// The reply is split into a map with the keys status, msg and data; data is
					// parsed again as its own JSON object below.
					final Map<String, Object> map = JsonUtil.jsonToMap(
							yanzhengma_str, new String[] { "status", "msg",
									"data" });
					Log.i("zhuce", "map=" + map);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 连接成功获取验证码

							Integer status = Integer.parseInt(map.get("status")
									.toString());
							Log.i("zhuce", "status=" + status);
							String data = map.get("data").toString();
							Log.i("zhuce", "yanzheng_data=" + data);
							msg = map.get("msg").toString();
							// Only status 1 with a non-empty data object containing an integer
							// "code" counts as success. Any other status shows the server's msg as
							// a toast.
							if (status == 1) {

								if (data.length() > 0) {
									try {
										JSONObject json = new JSONObject(data);
										code = json.getInt("code"); // 获取验证码
																	// 接口返回的
																	// code
										Log.i("zhuce", "yanzheng_code=" + code);
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(ZhuCeActivity.this, "验证失败",
												Toast.LENGTH_SHORT).show();
										return;
									}

									Toast.makeText(ZhuCeActivity.this, "验证码获取成功",
											Toast.LENGTH_SHORT).show();
									// Each successful fetch starts a new countdown thread, and
									// every one of them works on the shared counter i.
									new Thread(new ClassCut()).start();
								} else {
									Toast.makeText(ZhuCeActivity.this, "验证失败",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(ZhuCeActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	// 验证码倒计时接口
	private Handler mHandler = new Handler();
	/**
	 * Seconds left in the countdown. ClassCut counts it down and sets it back to 120 when it
	 * finishes.
	 */
	int i = 120;

	class ClassCut implements Runnable {

		@Override
		public void run() {
			// i is decremented before the post, and the posted runnable reads i when it runs. The
			// first label therefore shows 119 or lower.
			while (i > 0) {
				i--;
				mHandler.post(new Runnable() {
					@Override
					public void run() { // 更新视图
						yanzhengtext.setText("获取成功" + i + "秒");
					}
				});
				try {
					// 120 passes of about one second each make a countdown of roughly two minutes.
					Thread.sleep(1000); // 线程休眠指定时间
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					yanzhengtext.setText("重新发送");
				}
			});
			// Resetting lets the next successful fetch count down from 120 again.
			i = 120;
		}
	}

	// 注册接口

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1 follows a status "1" registration reply and returns to MyActivity. -1 follows any
			// exception in register.
			switch (msg.what) {
			case 1:
				Toast.makeText(ZhuCeActivity.this, "注册成功", Toast.LENGTH_SHORT)
						.show();
				Intent intent2 = new Intent();
				intent2.setClass(ZhuCeActivity.this, MyActivity.class);
				startActivity(intent2);
				ZhuCeActivity.this.finish();
				break;
			case -1:
				Toast.makeText(ZhuCeActivity.this, "未知错误", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	};

	/**
	 * POSTs s (phone), p (password), v (code) and n (nickname) to "reg" on a worker thread.
	 * Success goes through handler; a refusal shows the yizhuce dialog through runOnUiThread.
	 */
	private void register(final String name, final String password,
			final String yanzhengma, final String nicheng) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message message = handler.obtainMessage();
				serverUrl = getResources().getString(R.string.serverUrl); //得到http请求的服务器IP地址
				// serverUrl is reset from the resource first, so earlier "code" or "reg" suffixes
				// from previous requests do not remain.
				serverUrl += "reg";
				Log.i("zhuce", "register_serverUrl=" + serverUrl);
				try {
					Map<String, String> params = new HashMap<String, String>(); //存放参数进行post请求
					params.put("s", name);
					params.put("p", password);
					params.put("v", yanzhengma);
					params.put("n", nicheng);
					Log.i("zhuce", "register_params=" + params.keySet());
					byte[] result = HttpUtil.httpPost(serverUrl, params); // json结果字符串
					String str2 = new String(result);
					Log.i("zhuce", "register_str2=" + str2);
					if (result != null) { // 返回不为空
						String jsonStr = new String(result);  //json结果字符串
						Log.i("zhuce", "register_jsonStr=" + jsonStr);
						Map<String, Object> map = JsonUtil.jsonToMap(jsonStr,
								new String[] { "status", "msg", "data" }); //对服务器返回的json数据进行解析
						Log.i("zhuce", "register_map=" + map);
						// msg is stored before the status check so the failure dialog can show the
						// server's own wording.
						msg = map.get("msg").toString(); //提示消息
						String status = map.get("status").toString();
						Log.i("zhuce", "register_status=" + status);
						if ("1".equals(status)) { // 判断连接服务器是否成功
							phone = edit_zhanghao.getText().toString(); //放入全局变量里面
							mima = edit_password.getText().toString();
							Log.i("zhuce", "注册成功注册成功");
							message.what = 1;
							handler.sendMessage(message);
						} else {
							// 对话框只能在主线程创建
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									yizhuce(); //注册失败的提示
								}
							});
							Log.i("zhuce", "注册失败注册失败"); 
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Network or parsing failures, including a reply missing msg or status, end
					// here as the "unknown error" toast.
					handler.sendEmptyMessage(-1);
				}

			}
		}).start();

	}

	// 提示 注册失败的提示
	private void yizhuce() {
		// Used both for the fixed-number shortcut in onClick and for a refused registration. Its
		// text is always the current msg.
		AlertDialog.Builder normalDia;
		normalDia = new AlertDialog.Builder(this);// 获取实例

		normalDia.setIcon(R.drawable.ic_launcher);
		normalDia.setTitle("提示");
		normalDia.setMessage(msg);
		normalDia.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					// The listener does nothing, so the button only closes the dialog.
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// 显示出该对话框
		normalDia.create().show();
	}

	// 提示 验证码错误的提示
	private void yanzhengma() {
		// Shown when the entered code is not the same as the stored code. Its text is fixed and
		// does not use msg.
		AlertDialog.Builder normalDia;
		normalDia = new AlertDialog.Builder(this);// 获取实例
		normalDia.setIcon(R.drawable.ic_launcher);
		normalDia.setTitle("提示");
		normalDia.setMessage("手机验证码错误");
		normalDia.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// 显示出该对话框
		normalDia.create().show();

	}

	// 注册协议提示
	@SuppressWarnings("unused")
	private void xieyi() {
		AlertDialog.Builder normalDia;
		normalDia = new AlertDialog.Builder(this);// 获取实例
		normalDia.setIcon(R.drawable.ic_launcher);
		normalDia.setTitle("提示");
		normalDia.setMessage("请选择同意用户注册协议");
		normalDia.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// 显示出该对话框
		normalDia.create().show();

	}

}
