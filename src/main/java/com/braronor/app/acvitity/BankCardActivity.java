/*
 * Lists the user's bound bank cards and, when opened with sid "1", lets a tap carry the chosen
 * card to TiXianActivity. url fetches getBank for the stored uid on a worker thread and parses the
 * reply with Gson into GetBankCard. On the UI thread it turns each item into a map and sends the
 * list to handler with what 1. The handler then builds the BankCardListAdapter and the item
 * listener, while what -1 reports a failed fetch.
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
import com.braronor.app.adapter.BankCardListAdapter;
import com.braronor.app.model.GetBankCard;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardActivity extends Activity implements View.OnClickListener {
	private String serverUrl;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * uid comes from the userInfo preferences. sid comes from the Intent extra and is null when
	 * absent; only "1" makes rows selectable.
	 */
	private String uid, sid;
	private Button fanhui;
	private LinearLayout add_card;
	private ListView listView;
	private List<Map<String, Object>> listItems;
	private BankCardListAdapter listViewAdapter;
	/**
	 * Latest parsed reply, written on the worker thread and read by the UI Runnable posted after
	 * it.
	 */
	GetBankCard bancard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yinhangka_activity);
		sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		Log.i("zhuce", "zhuce_sp=" + sp);
		uid = sp.getString("uid", "");

		sid = getIntent().getStringExtra("sid");
		init();
		url(uid);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// a card bound in BangBankCardActivity shows when the list comes back
		url(uid);
	}

	public void init() {
		fanhui = (Button) findViewById(R.id.bank_fanhui);
		add_card = (LinearLayout) findViewById(R.id.yinhangka_addcard);
		fanhui.setOnClickListener(this);
		add_card.setOnClickListener(this);
	}

	public void url(final String uid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String serverUrl = getResources().getString(R.string.serverUrl);
				// The text getParams returns is appended directly after getBank to form the
				// request URL.
				URLParam urlParam = new URLParam(null);
				try {
					urlParam.addParam("uid", uid);
					Log.i("bankcard_information", "urlParam=" + urlParam);
					String params = urlParam.getParams();
					serverUrl = serverUrl + "getBank" + params;
					Log.i("bankcard_information", "serverUrl=" + serverUrl);
					// If any step here throws, for example on a null response, the catch sends
					// what -1 and the handler shows the unknown-error toast.
					byte[] data = HttpUtil.httpGet(serverUrl);
					String json = new String(data);
					Log.i("bankcard_information",
							"bankcard_information_json.length=" + json.length());
					Gson gson = new Gson();
					bancard = gson.fromJson(json, GetBankCard.class);
					Log.i("bankcard_information",
							"bankcard_information_zucar=" + bancard);
					// Building the maps on the UI thread means listItems is written on the same
					// thread the handler later reads it on.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 更新消息
							Message message = handler.obtainMessage();

							if (bancard != null && "1".equals(bancard.status)) {
								if (bancard.data != null && bancard.data.size() > 0) {
									listItems = new ArrayList<Map<String, Object>>();
									// Each item becomes one map. For example, two cards give two
									// maps, each holding card_name, card_num and dingdan from
									// bank, card and id. listItems is replaced, not appended to,
									// on every reload.
									for (int i = 0, len = bancard.data.size(); i < len; i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										GetBankCard.GetBankCardItem item = bancard.data
												.get(i);
										map.put("card_name", item.bank);
										map.put("card_num", item.card);
										map.put("dingdan", item.id);

										Log.i("bankcard_information",
												"bankcard_information_map="
														+ map.keySet());
										listItems.add(map);
										Log.i("bankcard_information",
												"bankcard_information_listItems.size="
														+ listItems.size());
									}

									message.obj = listItems;
									message.what = 1;
									handler.sendMessage(message);
								} else {
									Toast.makeText(BankCardActivity.this,
											"暂无数据", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(BankCardActivity.this, "服务器出现异常",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// The handler belongs to the main thread, so this what -1 is handled there.
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bank_fanhui:
			this.finish();
			break;

		case R.id.yinhangka_addcard:
			// Passes uid under the userid key that BangBankCardActivity reads.
			Intent intent = new Intent(this, BangBankCardActivity.class);
			intent.putExtra("userid", uid);
			Log.i("bankcard_information_button", "uid=" + uid);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so its
	 * messages are handled on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(BankCardActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Log.i("ZuCar", "ZuCar_listItems.size=" + listItems.size());
				// A new adapter and listener are set for every what 1, so a reload replaces the
				// rows shown.
				listViewAdapter = new BankCardListAdapter(BankCardActivity.this);
				listView = (ListView) findViewById(R.id.yinhangka_list);
				listViewAdapter.setListItems(listItems);
				listView.setAdapter(listViewAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						// sid为1时，把选中的银行卡信息带到提现页面
						if ("1".equals(sid)) {
							// Values are read back by the keys set in url; dingdan holds the
							// card's id, which is passed on as id.
							BankCardListAdapter adapter = (BankCardListAdapter) parent
									.getAdapter();
							Map<String, String> map = (Map<String, String>) adapter
									.getItem(position);
							Log.i("cartype", "调用list数据=the text of 's EditText："
									+ "----------->" + map.keySet());
							String bankname = map.get("card_name").toString();
							String banknum = map.get("card_num").toString();
							String id = map.get("dingdan").toString();
							Intent intent = new Intent(getApplicationContext(),
									TiXianActivity.class);
							intent.putExtra("bankname", bankname);
							intent.putExtra("banknum", banknum);
							intent.putExtra("id", id);
							Log.i("tixian", "bankname=" + bankname);
							Log.i("tixian", "banknum.length=" + banknum.length());
							startActivity(intent);
							// Finishing removes the list from the back stack, so Back from
							// TiXianActivity does not return to it.
							BankCardActivity.this.finish();
						}
					}
				});
				break;
			default:
				break;
			}
		}
	};
}
