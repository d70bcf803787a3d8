/*
 * Form that binds a bank card to the user whose id arrives in the userid extra. Submitting checks
 * that holder name, bank name and card number are non-empty, then register posts them with that id
 * to the bankInfo endpoint on a worker thread. JsonUtil turns the reply into a map, and the result
 * is shown on the UI thread; on status "1" the form closes.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.braronor.app.R;
import com.braronor.app.until.HttpUtil;
import com.braronor.app.until.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class BangBankCardActivity extends Activity implements
		View.OnClickListener {
	private Button fanhui;
	private Button add_card;
	private EditText name, bankname, cardnum;
	private String serverUrl;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_bankcard);
		init();
	}

	public void init() {
		fanhui = (Button) findViewById(R.id.bangdingbank_fanhui);
		add_card = (Button) findViewById(R.id.tijiao_but);
		name = (EditText) findViewById(R.id.kaihu_et);
		bankname = (EditText) findViewById(R.id.bankname_et);
		cardnum = (EditText) findViewById(R.id.banknum_et);
		fanhui.setOnClickListener(this);
		add_card.setOnClickListener(this);
		// Null when the starting Intent carries no userid extra.
		uid = getIntent().getStringExtra("userid");
		Log.i("bangbankcard", "uid=" + uid);
	}

	/**
	 * Posts uid, name, bank and card along with an empty description. The map field on the worker
	 * Runnable holds the parsed reply so the UI-thread Runnable can read it.
	 */
	public void register(final String uid, final String name, final String bank,
			final String card) {
		new Thread(new Runnable() {
			Map<String, Object> map;

			@Override
			public void run() {
				HttpUtils httpUtils = new HttpUtils(60000);
				serverUrl = getResources().getString(R.string.serverUrl);
				serverUrl = serverUrl + "bankInfo";
				Log.i("bangbankcard", "bangbankcard_serverUrl=" + serverUrl);
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					params.put("name", name);
					params.put("bank", bank);
					params.put("card", card);
					params.put("description", "");
					Log.i("bangbankcard", "bangbankcard_params=" + params.keySet());
					byte[] str2 = HttpUtil.httpPost(serverUrl, params);
					String jsonStr = null;
					String str3 = new String(str2);
					Log.i("bangbankcard", "bangbankcard_str2.length=" + str3.length());
					if (str2 != null) {
						jsonStr = new String(str2);
						Log.i("bangbankcard", "bangbankcard_jsonStr.length=" + jsonStr.length());
						// Asks JsonUtil for the keys status, msg and data from the reply.
						map = JsonUtil.jsonToMap(jsonStr, new String[] {
								"status", "msg", "data" });
						Log.i("bangbankcard", "bangbankcard_map=" + map.keySet());
						runOnUiThread(new Runnable() {
							public void run() {
								String status = map.get("status").toString();
								Log.i("bangbankcard", "bangbankcard_status="
										+ status);
								// Any status other than "1" shows the failure toast and keeps the
								// form open for another try.
								if ("1".equals(status)) {
									Toast.makeText(BangBankCardActivity.this,
											"绑定成功", Toast.LENGTH_SHORT).show();
									// back to the card list that opened this form; it reloads on restart
									BangBankCardActivity.this.finish();
								} else {
									Toast.makeText(BangBankCardActivity.this,
											"注册失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Toasts are posted to the UI thread because this catch runs on the worker
					// thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(BangBankCardActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bangdingbank_fanhui:
			this.finish();
			break;
		case R.id.tijiao_but:

			// Fields are checked in the order name, bank, card. The first empty one gets its own
			// toast, and nothing is sent.
			if (name.getText().toString() != null
					&& !"".equals(name.getText().toString())) {
				if (bankname.getText().toString() != null
						&& !"".equals(bankname.getText().toString())) {
					if (cardnum.getText().toString() != null
							&& !"".equals(cardnum.getText().toString())) {

						String names = name.getText().toString();
						String bank = bankname.getText().toString();
						String card = cardnum.getText().toString();
						register(uid, names, bank, card);

					} else {
						Toast.makeText(this, "银行卡不能为空", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, "银行内容不能为空", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

}
