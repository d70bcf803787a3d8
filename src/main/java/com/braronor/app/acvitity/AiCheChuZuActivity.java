/*
 * Shows the logged-in user's cars in a list that is reloaded from the server every time the screen
 * resumes. onCreate reads uid from the "userInfo" preferences once, and onResume passes it to
 * chuzuList. chuzuList's worker thread fetches and parses the list, stores the rows in listItems
 * and signals handler, which installs a new ChuzuListViewAdapter on the main thread. Each row map
 * carries keys such as "id", "name", "chexing", "money" and "img" for the adapter, and the item
 * click reads "id" back from the same list.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.adapter.ChuzuListViewAdapter;
import com.braronor.app.model.ChuZuLieBiao;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 爱车出租: the logged-in user's own cars (chuzulist). The add entry opens AddCarActivity; a tapped car
 * is stored as "cid2" in "userInfo" and opens CarZiliaoActivity.
 */
public class AiCheChuZuActivity extends Activity implements View.OnClickListener {
	/**
	 * Reassigned from the string resource at the start of every request, so "chuzulist" and the
	 * query are appended to the base URL once per load and never stack across resumes.
	 */
	private String serverUrl;
	private SharedPreferences sp;
	private String uid;
	private Button fanhui;
	private LinearLayout addcar;
	private ListView listView;
	/**
	 * The worker thread replaces this list as a whole before it signals the handler; both the
	 * handler and the item click read it, so a click needs a finished load.
	 */
	private List<Map<String, Object>> listItems;
	private ChuzuListViewAdapter listViewAdapter;
	ChuZuLieBiao chuzu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aichechuzu_activity);
		sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		// Holds an empty string when no uid is stored; the request is still sent with that value.
		uid = sp.getString("uid", "");
		init();
	}

	/** Loads the list on every return too, so a car added meanwhile shows up. */
	@Override
	protected void onResume() {
		super.onResume();
		chuzuList(uid);
	}

	public void init() {
		fanhui = (Button) findViewById(R.id.aiche_fanhui);
		addcar = (LinearLayout) findViewById(R.id.aiche_addcar);
		listView = (ListView) findViewById(R.id.aiche_list);
		fanhui.setOnClickListener(this);
		addcar.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes listItems directly, which matches the rows because the adapter
				// is given this same list.
				String cid = listItems.get(position).get("id").toString();
				Log.i("AiCheChuZu", "cid2=" + cid);
				// commit writes synchronously, so "cid2" is stored before the next activity is
				// launched.
				sp.edit().putString("cid2", cid).commit();
				startActivity(new Intent(AiCheChuZuActivity.this, CarZiliaoActivity.class));
			}
		});
	}

	public void chuzuList(final String uid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				serverUrl = getResources().getString(R.string.serverUrl);
				try {
					URLParam urlParam = new URLParam(null);
					urlParam.addParam("uid", uid);
					serverUrl += "chuzulist" + urlParam.getParams();
					Log.i("AiCheChuZu", "serverUrl=" + serverUrl);
					byte[] data = HttpUtil.httpGet(serverUrl);
					String json = new String(data);
					Log.i("AiCheChuZu", "AiCheChuZu_json=" + json);
					// A network exception, an unparsable body or a null data list with status "1"
					// (which throws in the loop) all end in the catch and become message -1.
					chuzu = new Gson().fromJson(json, ChuZuLieBiao.class);
					if ("1".equals(chuzu.status)) {
						List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
						for (ChuZuLieBiao.DataItem item : chuzu.data) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", item.id);
							map.put("name", item.name);
							map.put("chexing", item.car_type);
							map.put("chepai", item.plate_no);
							map.put("money", item.price);
							map.put("img", item.img);
							map.put("zhuangtai", item.status);
							Log.i("AiCheChuZu", "AiCheChuZu_map=" + map);
							items.add(map);
						}
						listItems = items;
						// 1 means rows were found and 2 means an empty list; both install an
						// adapter, so an earlier list is cleared when the server now returns none.
						handler.sendEmptyMessage(items.size() > 0 ? 1 : 2);
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aiche_fanhui:
			this.finish();
			break;
		case R.id.aiche_addcar:
			startActivity(new Intent(this, AddCarActivity.class));
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 2:
				// A fresh adapter is built on every load instead of notifying the previous one of
				// changes.
				listViewAdapter = new ChuzuListViewAdapter(AiCheChuZuActivity.this);
				listViewAdapter.setListItems(listItems);
				listView.setAdapter(listViewAdapter);
				if (msg.what == 2) {
					Toast.makeText(AiCheChuZuActivity.this, "暂无车辆，请添加", Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(AiCheChuZuActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
