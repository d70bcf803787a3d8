/*
 * Shows the reviews for one item whose id arrives as the "cid" intent extra. A background thread
 * requests the comment list from the server, parses the JSON with Gson and turns each review into
 * a map. The handler then, on the main thread, shows the review count and hands the maps to
 * PingJiaAdapter. The thread and handler share listItems and num through fields, and a message
 * code tells the handler which outcome to show.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.adapter.PingJiaAdapter;
import com.braronor.app.model.CarPingJia;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PingJiaActivity extends Activity implements View.OnClickListener {

	private List<Map<String, Object>> listItems;
	private ListView listView;
	private PingJiaAdapter listViewAdapter;
	private String serverUrl;
	private int num;
	private String cid;
	private Button fanhui;
	private TextView pingjia_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pingjia_activity);
		pingjia_num = (TextView) findViewById(R.id.pingjia_person_num);
		fanhui = (Button) findViewById(R.id.pingjia_fanhui);
		fanhui.setOnClickListener(this);
		cid = getIntent().getStringExtra("cid");
		Log.i("pingjia", "pingjia_cid=" + cid);
		pingjia(cid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pingjia_fanhui:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The request runs on a separate thread because Android rejects network calls on the main
	 * thread; only the handler touches views.
	 */
	public void pingjia(final String cid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message message = handler.obtainMessage();
					// serverUrl is reset from the resource on every run before "comment" and the
					// query string are appended, so repeated calls do not stack paths.
					serverUrl = getResources().getString(R.string.serverUrl);
					URLParam urlParam = new URLParam(null);
					urlParam.addParam("cid", cid);
					Log.i("pingjia", "pingjia_urlParam=" + urlParam);
					String params = urlParam.getParams();
					serverUrl = serverUrl + "comment" + params;
					Log.i("pingjia", "pingjia_serverUrl" + "=" + serverUrl);
					byte[] data = HttpUtil.httpGet(serverUrl);
					Log.i("CarPingjia", "CarPingjia_data" + "=" + data);
					// Decoded with the platform default charset. If Gson returns null for an empty
					// body, reading status below throws and the catch shows the error toast.
					String json = new String(data);
					Log.i("CarPingjia", "CarPingjia_json" + "=" + json);
					Gson gson = new Gson();
					CarPingJia pingjia = gson
							.fromJson(json, CarPingJia.class);
					Log.i("CarPingjia", "CarPingjia_zucar" + "=" + pingjia);
					// The list is posted only for status "1" with a non-empty data list. In every
					// other case nothing is sent and the screen stays empty; an exception shows
					// the error.
					if ("1".equals(pingjia.status)) {
						Log.i("CarPingjia", "CarPingjia" + "=" + "评价连接服务器成功");
						Log.i("CarPingjia", "CarPingjia" + "=" + pingjia.data);
						if (pingjia.data.size() > 0) {
							Log.i("CarPingjia", "CarPingjia" + "=" + "评价查询成功");
							// 创建一个List对象，List对象的元素是Map
							listItems = new ArrayList<Map<String, Object>>();
							// 将每条评价转换成Map添加到List中
							int size = pingjia.data.size();
							for (int i = 0; i < size; i++) {
								// Only these four fields of each review are copied, under the keys
								// name, neirong, fenshu and time.
								Map<String, Object> map = new HashMap<String, Object>();
								CarPingJia.CarpingjiaItem item = pingjia.data
										.get(i);
								map.put("name", item.name);
								map.put("neirong", item.contents);
								map.put("fenshu", item.fraction);
								map.put("time", item.created);
								Log.i("CarPingjia", "CarPingjia_map" + "=" + map);
								listItems.add(map);
							}
							Log.i("CarPingjia", "CarPingjia_listItems" + "="
									+ listItems);
							// num is the count shown in the header; with three reviews returned it
							// is 3.
							num = listItems.size();
							Log.i("CarPingjia", "CarPingjia_listItems" + "="
									+ num);
							message.obj = listItems;
							message.what = 1;
							// The list travels both in message.obj and in the listItems field; the
							// handler reads the field.
							handler.sendMessage(message);
						} else {
							Log.i("CarPingjia", "CarPingjia" + "="
									+ "评价获取数据失败");
						}
					} else {
						Log.i("CarPingjia", "CarPingjia" + "=" + "评价获取数据异常");
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed on the main
	 * thread, so it runs on the main looper and may update views. Code 1 shows the list and count,
	 * -1 shows a generic error toast, and no other codes are sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i("pingjia",
						"进入handleMessage 1 pingjia_listItems=" + listItems);
				pingjia_num.setText(String.valueOf(num));
				listViewAdapter = new PingJiaAdapter(PingJiaActivity.this);
				// The list view and adapter are set up only once data has arrived; until then the
				// list stays empty.
				listView = (ListView) findViewById(R.id.pingjia_list);
				listViewAdapter.setListItems(listItems);
				listView.setAdapter(listViewAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
				break;
			case -1:
				Toast.makeText(PingJiaActivity.this, "未知错误",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
