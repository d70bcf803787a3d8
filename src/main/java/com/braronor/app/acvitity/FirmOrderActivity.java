/*
 * Shows a rental order confirmation. onCreate reads the order id from the launching intent and
 * saved pickup/return times from the "userInfo" preferences, binds the views in init, and then
 * calls login. login fetches the order from the server's confirmorder endpoint on a background
 * thread. The parsed totals go into fields, and each detail row becomes a map with name, price and
 * num keys. A message with what 1 hands that list to the main-thread handler, which fills the
 * views, saves the total under "zongjine" and attaches the list adapter; any exception sends what
 * -1 instead. The confirm button opens the payment screen and closes this one.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.adapter.FirmAdapter;
import com.braronor.app.model.Confirmorder;
import com.braronor.app.net.URLParam;
import com.braronor.app.pay.PayDemoActivity;
import com.braronor.app.until.CommonUtil;
import com.braronor.app.until.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirmOrderActivity extends Activity implements View.OnClickListener {

	private Button queding;
	private String serverUrl;
	private TextView fanhui;
	private ListView listView;
	private FirmAdapter listViewAdapter;
	private List<Map<String, Object>> listItems;
	private String startTime;//开始时间
	private String endTime;//结束时间
	private String money;//总金额
	private String numDay;//总天数
	private String name;//租车明细
	private String price;//每天金额
	private String num;//每天天数
	private TextView startTime_tv;//开始时间
	private TextView endTime_tv;//结束时间
	private TextView money_tv;//总金额
	private TextView numDay_tv;//总天数;
	private TextView zutime_xing_tv;
	private TextView huantime_xing_tv;
	private String qu;//取车时间
	private String huan;//还车时间
	private String oid;
	private String qu_time;
	private String zu_time;
	private String huan_time;
	private String huancar_time;
	private String time1;
	private String time2;
	private TextView zu_time_tv;
	private TextView huan_time_tv;
	private TextView name_tv;
	private TextView price_tv;
	private TextView num_tv;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.firmorder_activity);
		//获取预定oid
		Intent oidIntent=getIntent();
		// The id is sent unchanged as the request's oid parameter, so a missing extra is sent as
		// null.
		oid=oidIntent.getStringExtra("oid");
		//获取取车时间,还车时间
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Two pairs of time keys are read; the handler shows this pair unless both of its values
		// are empty, and falls back to the qucar_time/huancar_time pair.
		qu_time = sp.getString("qu_time_shijain", "");//取车时间,默认为空
		huancar_time=sp.getString("huan_time_shijian", "");//还车时间,默认为空
		time1=sp.getString("qucar_time", "");
		time2=sp.getString("huancar_time", "");
		
		Log.i("cartype", "oid=" + oid);
		Log.i("cartype", "qu=" + qu);
		Log.i("cartype", "huan=" + huan);
		Log.i("cartype", "zu_time=" +qu_time);
		Log.i("cartype", "huan_time=" +huancar_time);
		Log.e("con", "进入主线程=进入主线程");
		Log.e("con", "进入主线程=进入主线程");
		Log.e("con", "进入主线程=进入主线程");
		// init has to bind the views before login, because the handler that login triggers writes
		// straight into them.
		init();
		login(oid);
	}

	public void init() {
		queding = (Button) findViewById(R.id.fir_button);
		fanhui = (TextView) findViewById(R.id.fim_fanhui);
		startTime_tv = (TextView) findViewById(R.id.startTime_tv);//开始时间
		endTime_tv = (TextView) findViewById(R.id.endTime_tv);//结束时间
		money_tv = (TextView) findViewById(R.id.money_tv);//总金额
		numDay_tv = (TextView) findViewById(R.id.numDay_tv);//总天数;
		listView = (ListView) findViewById(R.id.firm_list);
		zutime_xing_tv = (TextView) findViewById(R.id.zucar_xing);
		huantime_xing_tv = (TextView) findViewById(R.id.huan_time_tv);
		zu_time_tv = (TextView) findViewById(R.id.zu_che_time);
		huan_time_tv = (TextView) findViewById(R.id.huan_che_time);

		queding.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		Log.e("con", "进入主线程init=进入主线程init");
		Log.e("con", "进入主线程init=进入主线程init");
		Log.e("con", "进入主线程init=进入主线程init");

	}

	/**
	 * Runs on a worker thread because HttpUtil.httpGet blocks on the network, which Android does
	 * not allow on the main thread. The fields filled here (startTime, endTime, money, numDay,
	 * listItems) are read by the handler after sendMessage.
	 */
	public void login(String oid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.e("con", "进入子线程=进入子线程");
				Log.e("con", "进入子线程=进入子线程");
				Log.e("con", "进入子线程=进入子线程");
				Log.e("con", "进入子线程=进入子线程");
				// serverUrl is reloaded from the resource on every call, so the endpoint path is
				// appended only once per request.
				serverUrl = getResources().getString(R.string.serverUrl);
				URLParam urlParam = new URLParam(null);//构建urlParam实例

				try {
					// 添加请求参数oid
					Log.i("con", "con_oid=" + oid);
					urlParam.addParam("oid", oid);

					Log.i("con", "urlParam=" + urlParam);

					// 构造请求参数
					String params = urlParam.getParams();
					// The final address is the base URL from resources, then "confirmorder", then
					// the query string that URLParam builds from oid.
					serverUrl += "confirmorder" + params;


					Log.i("con", "con_serverUrl=" + serverUrl);
					byte[] data = HttpUtil.httpGet(serverUrl); // 按site拼成接口调用地址，发送请求

					Log.i("con", "con_map=" + data);
					// Converts the response bytes using the platform default charset.
					String json = new String(data);
					// 客户端日志打印返回的json字符串，便于跟踪调试
					Log.i("Confirmorder", "Confirmorder_json=" + json);

					// 将服务器端返回的json字符串进行封装处理
					Gson gson = new Gson();
					// If parsing fails or a field the code reads below is absent, the exception
					// lands in the catch and the screen gets the "未知错误" toast.
					Confirmorder con = gson.fromJson(json, Confirmorder.class);

					Message message = handler.obtainMessage();
					// Only status "1" counts as success; any other value shows a toast and sends
					// no message, so the views stay unfilled.
					if ("1".equals(con.status)) {
						Log.i("Confirmorder", "Confirmorder_listItems="+con.data.startTime);
						Log.i("Confirmorder", "Confirmorder_listItems="+con.data.endTime);
						Log.i("Confirmorder", "连接数据库成功=连接数据库成功");
						listItems = new ArrayList<Map<String, Object>>();//加入数据
						if (con.data.toString().length() > 0) {
							Log.i("Confirmorder", "获取数据成功=获取数据成功");
							startTime=con.data.startTime;
							Log.i("Confirmorder", "startTime="+con.data.startTime);
							endTime=con.data.endTime;
							Log.i("Confirmorder", "endTime="+con.data.endTime);
							money=con.data.money;
							Log.i("Confirmorder", "money="+con.data.money);
							numDay=con.data.numDay;
							Log.i("Confirmorder", "numDay="+con.data.numDay);

							// Each element of f becomes one row; an empty f still sends an empty
							// list to the handler.
							int size = con.data.f.size();
							Log.i("Confirmorder", "con.data.f.size()="+con.data.f.size());
							for (int i = 0; i < size; i++) {
								//记载租车明细的数据

								Map<String, Object> map = new HashMap<String, Object>();
								Confirmorder.ggDataItem item =con.data.f.get(i);

								//租车明细
								map.put("name",item.name);
								Log.i("Confirmorder", "Confirmorder_name="+item.name);

								//每天金额
								map.put("price",item.price);
								Log.i("Confirmorder", "Confirmorder_price="+item.price);

								//每天天数
								map.put("num",item.num);
								Log.i("Confirmorder", "Confirmorder_num="+item.num);
								Log.i("Confirmorder", "Confirmorder_map="+map);
								listItems.add(map);


							}

							message.obj = listItems;//为obj创建数据

							message.what = 1;
							handler.sendMessage(message);//发送消息

						} else {
							// Toasts must be shown on the main thread, so the worker posts them
							// with runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(FirmOrderActivity.this, "没有数据",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(FirmOrderActivity.this, "服务器出现异常",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Safe to call from the worker, because the handler is bound to the main
					// looper.
					handler.sendEmptyMessage(-1);
				}

			}


		}).start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				//如果取车时间为空时
				if (qu == null && "".equals(qu)) {
					qu = "未选择时间";
					zutime_xing_tv.setVisibility(View.GONE);
					huantime_xing_tv.setVisibility(View.GONE);
				}
				startTime_tv.setText(qu);//加入取车开始时间

				//判断还车时间
				if (huan == null && "".equals(huan)) {
					huan = "未选择时间";
					zutime_xing_tv.setVisibility(View.GONE);
					huantime_xing_tv.setVisibility(View.GONE);
				}

				// For example, if both qu_time and huancar_time are empty, time1 and time2 are
				// shown; if either one has text, the qu_time pair is shown even when the other is
				// empty.
				if ((qu_time == null || "".equals(qu_time))&&(huancar_time == null || "".equals(huancar_time))) {
					zu_time_tv.setText(time1);//加入取车时间
					huan_time_tv.setText(time2);//加入还车时间
				}else{
					zu_time_tv.setText(qu_time);//加入取车时间
					huan_time_tv.setText(huancar_time);//加入还车时间
				}

				money_tv.setText(money);//总金额
				
				// commit writes synchronously, so the total is stored before the user can move on
				// to payment.
				SharedPreferences settings = FirmOrderActivity.this
						.getSharedPreferences("userInfo",
								Context.MODE_PRIVATE);// 按Key-value键值对方式保存总金额
				editor = settings.edit();// 创建编辑器
				editor.putString("zongjine", money);// 放入总金额
				editor.commit();

				// Replaces whatever text was set on startTime_tv above with the server's start
				// time.
				startTime_tv.setText(startTime);//开始时间
				endTime_tv.setText(endTime);//结束时间
				numDay_tv.setText(numDay + "天");//总天数;
				// The label next to each time comes from CommonUtil.getWeek applied to the
				// server's start and end times.
				zutime_xing_tv.setText(CommonUtil.getWeek(startTime));//开始星期
				huantime_xing_tv.setText(CommonUtil.getWeek(endTime));//结束星期
				// 获得ListView适配器对象
				listViewAdapter = new FirmAdapter(FirmOrderActivity.this);
				listViewAdapter.setListItems(listItems);
				listView.setAdapter(listViewAdapter);

				break;
			case -1:
				Toast
						.makeText(FirmOrderActivity.this, "未知错误",
								Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fim_fanhui:
			finish();
			break;
		case R.id.fir_button:
				Intent intent = new Intent(this, PayDemoActivity.class);
				startActivity(intent);
				// Closing after starting the payment screen means Back from payment does not
				// return here.
				finish();
				break;
		}
	}
}
