/*
 * Shows the signed-in user's car rental orders and lets the user filter them by order status
 * through a drop-down popup list. Each query runs the network call on a new thread, parses the
 * JSON reply with Gson and hands the result back to the UI thread. There, rows are built into the
 * listItems field and the handler is told to rebind the list and update the count. The chaxun
 * counter ties each reply to the query that made it, so only the newest query's answer reaches the
 * screen.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.adapter.ZuCarDanListAdapter;
import com.braronor.app.model.ZuCarDing;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//租车订单

public class ZuCarDingActivity extends Activity implements
		android.view.View.OnClickListener {
	private TextView fanhui;//返回

	private ZuCarDanListAdapter listViewAdapter;
	private ListView listView;
	private List<Map<String, Object>> listItems;

	private String[] goodsNames = { "司机配备", "冰敷器" };

	private TextView jilu;
	String uid;// 用户id
	private TextView wujilu;// 无数据
	/**
	 * Popup rows in display order; a tapped row's position indexes straight into this list, and
	 * each map holds only the "share_key" label.
	 */
	List<Map<String, String>> shaiList;
	private Button ibOperationMore;
	private PopupWindow pwMyPopWindow;// popupwindow
	private ListView lvPopupList;// popupwindow中的listview
	/**
	 * Used as a multiplier on the measured row height to size the popup, not as a true row count.
	 */
	private int NUM_OF_VISIBLE_LIST_ROWS = 3;// popupwindow中,需要显示的行数
	private SharedPreferences sp;
	private TextView dingdanshu;//订单的数量
	/**
	 * Read and written only on the UI thread: raised by each yanzheng call and compared when a
	 * reply arrives, so replies to older queries are dropped.
	 */
	private int chaxun;// 最新一次查询的序号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zucardingdan_activity);
		// uid defaults to an empty string when none has been saved.
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		Log.i("bankcard_information", "uid=" + uid);
		// With a saved uid this starts a query, but initdata below starts another one; that second
		// call raises chaxun again, so only its answer is shown.
		if (uid != null && !"".equals(uid)) {
			yanzheng(uid, "all");

		}
		init();
		initdata();
		// Builds the popup and wires the filter button; init must run first so the views the
		// handler updates are already looked up.
		shaixuan();

	}

	public void init() {

		fanhui = (TextView) findViewById(R.id.fir_fanhui);
		dingdanshu = (TextView) findViewById(R.id.dingdanshu);
		wujilu = (TextView) findViewById(R.id.zuce_list_wujilu);

		fanhui.setOnClickListener(this);

	}

	public void initdata() {
		yanzheng(uid, "all");
	}

	private void shaixuan() {

		ibOperationMore = (Button) this.findViewById(R.id.dingdan_shuaixuan_button);
		ibOperationMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button both opens and closes the popup.
				if (pwMyPopWindow.isShowing()) {
					pwMyPopWindow.dismiss();// 关闭
				} else {
					pwMyPopWindow.showAsDropDown(ibOperationMore);// 显示
				}

			}
		});

		shaiList = new ArrayList<Map<String, String>>();

		Map<String, String> s = new HashMap<String, String>();

		s.put("share_key", "已支付");
		shaiList.add(s);

		Map<String, String> s1 = new HashMap<String, String>();

		s1.put("share_key", "未支付");
		shaiList.add(s1);

		Map<String, String> s9 = new HashMap<String, String>();

		s9.put("share_key", "已取消");
		shaiList.add(s9);
		
		Map<String, String> s7 = new HashMap<String, String>();

		s7.put("share_key", "出行中");
		shaiList.add(s7);
		
		Map<String, String> s2 = new HashMap<String, String>();

		s2.put("share_key", "已完成");
		shaiList.add(s2);

		Map<String, String> s5 = new HashMap<String, String>();

		s5.put("share_key", "已确认");
		shaiList.add(s5);

		Map<String, String> s6 = new HashMap<String, String>();

		s6.put("share_key", "取车中");
		shaiList.add(s6);

		Map<String, String> s3 = new HashMap<String, String>();

		s3.put("share_key", "还车中");
		shaiList.add(s3);
		
		
		Map<String, String> s4 = new HashMap<String, String>();

		s4.put("share_key", "全部");
		shaiList.add(s4);

		// 自定义控件集合
		String[] mItems = { "share_key" };
		// 自定义文本对应的控件ID
		int[] mItemsIds = { R.id.tv_list_item };
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获得自定义布局文件的视图
		View customView = mLayoutInflater.inflate(
				R.layout.task_detail_popupwindow, null, false);

		// listview关联popupwindow
		lvPopupList = (ListView) customView.findViewById(R.id.lv_popup_list);
		// 创建PopupWindow实例
		pwMyPopWindow = new PopupWindow(customView);
		// 获取焦点
		pwMyPopWindow.setFocusable(true);
		// 生成适配器（中间参数：布局文件中每个条目中对象的ID，最后参数：布局文件中的对象的ID）
		SimpleAdapter msAdapter = new SimpleAdapter(this, shaiList,
				R.layout.list_item_popupwindow, mItems, mItemsIds);
		// 加载适配器
		lvPopupList.setAdapter(msAdapter);
		// 设置条目点击监听
		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Maps the tapped label to the server status code, e.g. "出行中" gives "4" and "全部" gives
			// "all". The toast shows right away, because yanzheng only starts a thread and
			// returns.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 按所选状态重新查询订单
				if ("已支付".equals(shaiList.get(position)
						.get("share_key"))) {

					yanzheng(uid, "1");

				} else if ("未支付".equals(shaiList.get(
						position).get("share_key"))) {
					yanzheng(uid, "2");
				} else if ("已取消".equals(shaiList.get(
						position).get("share_key"))) {
					yanzheng(uid, "3");
				} else if ("出行中".equals(shaiList.get(
						position).get("share_key"))) {
					yanzheng(uid, "4");
				} else if ("已完成".equals(shaiList.get(
						position).get("share_key"))) {
					yanzheng(uid, "5");
				} else if ("已确认".equals(shaiList.get(
						position).get("share_key"))) {
					yanzheng(uid, "6");
				} else if ("取车中".equals(shaiList.get(
						position).get("share_key"))) {
					yanzheng(uid, "7");
				} else if ("还车中".equals(shaiList.get(
						position).get("share_key"))) {
					yanzheng(uid, "8");
				}else if ("全部".equals(shaiList.get(position)
						.get("share_key"))) {
					yanzheng(uid, "all");
				}

				Toast.makeText(ZuCarDingActivity.this,
						shaiList.get(position).get("share_key"),
						Toast.LENGTH_LONG).show();

			}
		});

		// 控制popupwindow的宽度和高度自适应
		lvPopupList.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		// The list is measured with no size limits, so the popup width follows its widest row.
		pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
		// The height is (measured list height + 20) times 3; for example, a measured height of 40
		// gives (40 + 20) * 3 = 180 pixels.
		pwMyPopWindow
				.setHeight((lvPopupList.getMeasuredHeight() + 20)
						* NUM_OF_VISIBLE_LIST_ROWS);

		// 控制popupwindow点击屏幕其他地方消失
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_popupwindow));// 设置背景图片，不能在布局中设置，要通过代码来设置
		pwMyPopWindow.setOutsideTouchable(true);// 触摸popupwindow外部，popupwindow消失。这个要求你的popupwindow要有背景图片才可以成功，如上

	}

	/**
	 * Runs on the main thread. what 1 reads the listItems field rather than msg.obj, and what -1
	 * is only logged.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Log.i("handler —— 未知错误", "未知错误未知错误");
				break;
			case 1:
				Log.i("ZuCar", "ZuCar_listItems=" + listItems);
				// Shows the order count in brackets, e.g. "(3)" for three orders, and "(0)" after
				// an empty reply.
				dingdanshu.setText("(" + listItems.size() + ")");
				wujilu.setVisibility(listItems.isEmpty() ? View.VISIBLE : View.GONE);
				// A new adapter is built and set on every refresh, so the list always reflects the
				// latest listItems.
				listViewAdapter = new ZuCarDanListAdapter(
						ZuCarDingActivity.this);
				listView = (ListView) findViewById(R.id.zucar_list);
				listViewAdapter.setListItems(listItems);
				listView.setAdapter(listViewAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}

				});

				break;
			default:
				break;
			}
		}

	};

	/**
	 * Starts a new thread per call that fetches rentorder for the given uid and status code ("1"
	 * to "8" or "all"). The shown list is replaced when the newest query's answer reports status
	 * "1"; an empty answer empties it and shows wujilu. An older query's answer is dropped.
	 */
	public void yanzheng(String uid, String status) {
		// This query's own sequence number, captured for the later comparison with chaxun.
		final int zhe = ++chaxun;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each query builds its own URL, so queries running together can't mix them.
				String serverUrl = getResources().getString(R.string.serverUrl);
				// The parameters added below are turned into the query string that is appended
				// after "rentorder".
				URLParam urlParam = new URLParam(null);
				try {
					urlParam.addParam("uid", uid);
					urlParam.addParam("status", status);

					Log.i("ZuCar", "urlParam=" + urlParam);
					String params = urlParam.getParams();
					serverUrl = serverUrl + "rentorder" + params;
					Log.i("ZuCar", "serverUrl=" + serverUrl);

					// 从服务器获取json，转换成String
					byte[] data = HttpUtil.httpGet(serverUrl);
					// Decodes the reply bytes with the platform default charset.
					String json = new String(data);

					Log.i("ZuCar", "ZuCar_json=" + json);
					Gson gson = new Gson();
					// Each query keeps its own reply for the runnable below.
					final ZuCarDing rentorder = gson.fromJson(json, ZuCarDing.class);
					Log.i("ZuCar", "ZuCar_zucar=" + rentorder);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A newer query has started since this one, so its answer is ignored
							// and the screen keeps whatever the newest query shows.
							if (zhe != chaxun) {
								return;
							}
							Message message = handler.obtainMessage();
							// An empty body parses to null and takes the failure branch.
							String s = rentorder == null ? null : rentorder.status;
							if ("1".equals(s)) {
								Log.i("ZuCar", "ZuCar_zucar=" + rentorder.status);
								Log.i("ZuCar", "ZuCar_msg=" + rentorder.msg);

								Log.i("ZuCar", "ZuCar_data=" + rentorder.data);
								Log.i("ZuCar", "ZuCar_data.size="
										+ rentorder.data.size());

								// A reply with status "1" and a non-empty data list replaces
								// listItems with one map per order.
								if (rentorder.data.size() > 0) {
									Log.i("ZuCar", "租车订单=查询成功");
									listItems = new ArrayList<Map<String, Object>>();
									int size = rentorder.data.size();
									for (int i = 0; i < size; i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										ZuCarDing.DataItem item = rentorder.data.get(i);
										map.put("cid", item.cid);// 车型id
										map.put("id", item.id);
										map.put("name", item.name);// 车型名称
										map.put("price", item.price);// 订单金额
										Log.i("订单金额", "订单金额_item.price="
												+ item.price);
										map.put("carnum", item.plate_no);// 车牌号
										map.put("car_age", item.car_age);
										map.put("dingdan", item.orderID);// 订单号
										map.put("starttime", item.startTime);// 取车时间
										map.put("endTime", item.endTime);// 还车时间
										// Uses the same code-to-label mapping as the filter popup.
										// A status outside "1" to "8" leaves the map without a
										// "zhuangtai" key.
										if ("1".equals(item.status)) {
											map.put("zhuangtai", "已支付");
										} else if ("2".equals(item.status)) {
											map.put("zhuangtai", "未支付");
										}else if ("3".equals(item.status)) {
											map.put("zhuangtai", "已取消");
										}else if ("4".equals(item.status)) {
											map.put("zhuangtai", "出行中");
										}else if ("5".equals(item.status)) {
											map.put("zhuangtai", "已完成");
										}else if ("6".equals(item.status)) {
											map.put("zhuangtai", "已确认");
										}else if ("7".equals(item.status)) {
											map.put("zhuangtai", "取车中");
										}else if ("8".equals(item.status)) {
											map.put("zhuangtai", "还车中");
										}
										Log.i("rentorder", "rentorder_map="
												+ map);
										listItems.add(map);
										Log.i("rentorder",
												"rentorder_listItems="
														+ listItems);
									}
									// obj is filled in, but the handler reads the listItems field
									// that was set just above.
									message.obj = listItems;
									message.what = 1;

									handler.sendMessage(message);
								}else {
									Log.i("ZuCar", "租车订单=暂无数据");
									// An empty list makes the handler show "(0)" and the wujilu
									// text.
									listItems = new ArrayList<Map<String, Object>>();
									handler.sendEmptyMessage(1);
								}
							} else {
								// Any other status, or a null reply, only logs, and the list on
								// screen stays as it was.
								Log.i("ZuCar", "租车订单=服务器出现异常");
							}
						}

					});

				} catch (Exception e) {
					// Network or parse failures end the thread after printing the trace; nothing
					// is posted, so the screen is not updated.
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		// Only the back text is handled here; the filter button has its own listener.
		switch (v.getId()) {
		case R.id.fir_fanhui:
			finish();
			break;

		default:
			break;
		}
	}

}
