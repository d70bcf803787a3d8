/*
 * Lets the user ask for a withdrawal to a chosen bank card. onCreate reads the uid and the
 * available balance from the "userInfo" preferences, and reads the card name, number and id from
 * the launching intent. onClick checks the card label and the amount, then calls register.
 * register posts uid, amount and card id on a new thread and parses the JSON reply into a map. It
 * then switches to the UI thread to show the result; on status "1" it opens the withdrawal record
 * screen and finishes.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braronor.app.R;
import com.braronor.app.until.HttpUtil;
import com.braronor.app.until.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class TiXianActivity extends Activity implements OnClickListener  {
	private Button fanhui;
	private RelativeLayout card;
	private Button queren;
	private TextView bankcard;
	private String bankname;
	private String banknum;
	private TextView bank_num;
	private EditText money;
	private TextView keyongmoney;
	private TextView tixian_card;
	private SharedPreferences sp;
	/**
	 * Available balance kept as the stored string; it is parsed with Double.valueOf only when the
	 * confirm button is pressed.
	 */
	private String  yue;
	private String uid;
	/**
	 * Card id from the launching intent; register sends it as the "bank" parameter, and it stays
	 * null when the extra is absent.
	 */
	private String id;
	private String serverUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tixian);
		// uid and yue both fall back to "" when missing. An empty yue is refused on submit like a
		// wrong amount.
		sp=this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		yue = sp.getString("yue", "");
		Log.i("tixian","tixian_uid="+uid);
		Log.i("tixian","yue="+yue);
		fanhui=(Button) findViewById(R.id.tixian_fanhui);
		queren=(Button) findViewById(R.id.tixian_button);
		card=(RelativeLayout) findViewById(R.id.tixian_xuanzecard);
		queren=(Button) findViewById(R.id.tixian_button);
		bankcard=(TextView) findViewById(R.id.tixian_bank_card);
		keyongmoney=(TextView) findViewById(R.id.tixian_keyongyue);
		money=(EditText) findViewById(R.id.tixian_money_edit);
		tixian_card=(TextView) findViewById(R.id.tixian_bank_card);
		bank_num=(TextView) findViewById(R.id.bank_num);
		fanhui.setOnClickListener(this);
		card.setOnClickListener(this);
		queren.setOnClickListener(this);



		Intent intent1 =getIntent();
		bankname=intent1.getStringExtra("bankname");
		banknum=intent1.getStringExtra("banknum");
		id = intent1.getStringExtra("id");


		// Both labels are set only when name and number are non-empty; otherwise they keep their
		// current text, and the card check in onClick still sees that text.
		if (bankname!=null && !"".equals(bankname) && banknum!=null && !"".equals(banknum)){
			bankcard.setText(bankname);
			bank_num.setText(banknum);
		}


	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
//		返回
			case R.id.tixian_fanhui:
				this.finish();
				break;

//		选择银行卡
			case R.id.tixian_xuanzecard:
				// Opens the card picker with the uid under "userid" and sid "1"; this activity
				// stays on the back stack because it is not finished here.
				intent=new Intent(TiXianActivity.this,BankCardActivity.class);
				intent.putExtra("userid",uid);
				Log.i("bankcard_button","uid="+uid);
				intent.putExtra("sid","1");
				Log.i("bankcard_button","uid="+uid);
				startActivity(intent);
				break;
			case R.id.tixian_keyongyue:
				Toast.makeText(TiXianActivity.this,"\u53ef\u7528\u4f59\u989d",Toast.LENGTH_SHORT).show();
				break;
			case R.id.tixian_button:
				Log.i("money.getText().toString()","money.getText().toString()="+money.getText().toString());
				Log.i("yue.toString()","yue.toString()="+yue.toString());
				// Submission stops while the card label's text equals this constant string, which
				// is also the text the toast shows.
				if ("\u8bf7\u9009\u62e9\u63d0\u73b0\u94f6\u884c\u5361".equals(bankcard.getText().toString())){
					Toast.makeText(TiXianActivity.this,"\u8bf7\u9009\u62e9\u63d0\u73b0\u94f6\u884c\u5361",Toast.LENGTH_SHORT).show();
					break;
				}
				// An empty amount field stops here, before any parsing, so Double.valueOf never
				// sees an empty amount.
				if (money.getText().toString()==null || "".equals(money.getText().toString())){
					Toast.makeText(TiXianActivity.this,"\u8bf7\u8f93\u5165\u63d0\u73b0\u91d1\u989d",Toast.LENGTH_SHORT).show();
					break;
				}
				// Both strings must parse as doubles, or the amount is refused. An amount equal to
				// the balance is allowed: yue "100.5" with amount "100.5" is sent, while "100.6" is
				// refused.
				double qu, you;
				try {
					qu=Double.valueOf(yue.toString());
					you=Double.valueOf(money.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(TiXianActivity.this,"\u8bf7\u8f93\u5165\u63d0\u73b0\u91d1\u989d",Toast.LENGTH_SHORT).show();
					break;
				}
				if (qu>=you){
					String moneys=money.getText().toString();
					String bank=bankcard.getText().toString();
					// register returns at once; the outcome arrives later on the UI thread, and
					// the button stays active meanwhile.
					register(uid,moneys,bank);
				}else {
					Toast.makeText(TiXianActivity.this,"\u60a8\u7684\u53ef\u7528\u4f59\u989d\u4e0d\u8db3",Toast.LENGTH_SHORT).show();
					break;
				}
			default:
				break;
		}

	}

	/**
	 * Builds the request each time from the serverUrl string resource plus "Withdraw", so repeated
	 * submits never stack the suffix onto an earlier URL. The parameters are uid, money and the
	 * field id under "bank".
	 */
	private void register(final String uid,final String money,final String bank) {
		new Thread(new Runnable() {
			public void run() {
				serverUrl=getResources().getString(R.string.serverUrl);
				serverUrl=serverUrl+"Withdraw";
				Log.i("TiXian","TiXian_serverUrl="+serverUrl);
				try{

					Map<String,String> params=new HashMap<String,String>();
					params.put("uid",uid);
					params.put("money", money);
					params.put("bank", id);
					Log.i("TiXian","TiXian_params="+params);
					byte[] data = HttpUtil.httpPost(serverUrl, params);
					// If data is null, new String(data) throws NullPointerException. The catch
					// below receives it and shows the failure toast.
					String str2=new String(data);
					Log.i("TiXian","TiXian_str2="+str2);
					if(null != data)
					{
						String jsonStr = new String(data);
						Log.i("TiXian","TiXian_jsonStr="+jsonStr);
//					定义要从json字符串中取出的key数组
						String[] params1 = new String[]{"status","msg","data"};
//					调用JsonUtil的方法把json字符串转换成Map
						final Map<String, Object> map = JsonUtil.jsonToMap(jsonStr, params1);
						Log.i("TiXian","TiXian_map="+map);

						// The callback must run on the UI thread, because it shows toasts and
						// starts an activity; map is final so the runnable can capture it.
						runOnUiThread(new Runnable() {
							public void run() {
								String status = map.get("status").toString();
								Log.i("TiXian","TiXian_status="+status);
								// Only the string "1" counts as success. The record screen gets
								// the uid and sid "1", and this screen finishes, so pressing back
								// skips the filled-in form.
								if("1".equals(status)){
									Toast.makeText(TiXianActivity.this,"\u63d0\u73b0\u6210\u529f",Toast.LENGTH_SHORT).show();
									Intent iintent1=new Intent(getApplicationContext(),TiXianJiLuActivity.class);
									iintent1.putExtra("uid",uid);
									Log.i("bankcard_button","uid="+uid);
									iintent1.putExtra("sid","1");
									Log.i("bankcard_button","uid="+uid);
									startActivity(iintent1);
									TiXianActivity.this.finish();

								}else {
									Toast.makeText(TiXianActivity.this,"\u63d0\u73b0\u5931\u8d25",Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}catch(Exception e){
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(TiXianActivity.this,"\u63d0\u73b0\u5931\u8d25",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
