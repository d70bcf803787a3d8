/*
 * Lists add-on services and equipment for a car order and sends the user's picks to the server.
 * onCreate reads the car id from the intent and the user id and rental times from the "userInfo"
 * preferences. It then starts two worker threads that both POST to "servelist": one maps data.a
 * into service rows, the other maps data.e into equipment rows, and each hands its rows to the
 * main-thread handler, which binds the adapters. The confirm button turns the equipment inputs and
 * the service adapter's choices into two JSON strings and starts lianjie. lianjie POSTs to
 * "addserve" and, on status "1", stores the returned oid and opens FirmOrderActivity.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.adapter.SheBeiListAdapter;
import com.braronor.app.adapter.ZengZhiListAdapter;
import com.braronor.app.model.AddServe;
import com.braronor.app.model.CarType;
import com.braronor.app.until.CommonUtil;
import com.braronor.app.until.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarTypeActivity extends Activity implements View.OnClickListener{
	public EditText number;
	private ListView zengzhilistView;
	private ListView shebeilistView;
	private Button queding;
	private TextView fanhui;
	private Gson gson = new Gson();
	private ZengZhiListAdapter zenglistViewAdapter;
	private SheBeiListAdapter shelistViewAdapter;
	/**
	 * Holds the most recently parsed servelist response; both loader threads assign it.
	 */
	CarType cartype;
	private List<Map<String, Object>> listItems;
	private List<Map<String, Object>> wufulistItems;
	private List<Map<String, Object>> shebeilistItems;
	/**
	 * These values are loaded from the "userInfo" preferences in onCreate and sent by lianjie; a
	 * missing key reads as an empty string.
	 */
	private String uid;
	private String qu;
	private String huan;
	private String s1;
	private String s2;
	private String time1;
	private String time2;
	/**
	 * Taken from the intent extra "cid" and sent unchanged as the "cid" parameter; it is null when
	 * the extra is absent.
	 */
	private String cid;
	/**
	 * Copied from zenglistViewAdapter on each confirm click and sent under keys "1" and "2" of the
	 * appreciation JSON.
	 */
	private String d1;
	private String d2;
	private SharedPreferences sp;
	/**
	 * The loaders append one JSON object per row to these strings, but a confirm click replaces
	 * both with JSON built from the screen's input, so lianjie sends only the latter.
	 */
	String shebjsons = "";
	String fuwujsons = "";
	private String oid;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carservice_activity);
		cid = getIntent().getStringExtra("cid");
		Log.i("cartype", "cid="+cid);
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		qu = sp.getString("qucar", "");
		huan = sp.getString("huancar", "");
		time1 = sp.getString("qu_time_riqi", "");
		time2 = sp.getString("huan_time_riqi", "");

		Log.i("cartype", "uid="+uid);
		Log.i("cartype", "qu="+qu);
		// init runs before either loader starts, so the list views the handler fills already exist
		// when a result arrives.
		init();
		zengzhi();//获取增值服务
		shebei();//获取设备列表
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * the list views and adapters are touched only here, never from the workers.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what is 1 for service rows, 2 for equipment rows and -1 for any exception thrown in
			// either loader.
			switch (msg.what) {
			case 1: 
				// The adapter gets the wufulistItems field rather than msg.obj; both refer to the
				// same list.
				zenglistViewAdapter = new ZengZhiListAdapter(CarTypeActivity.this);
				zenglistViewAdapter.setListItems(wufulistItems);
				zengzhilistView.setAdapter(zenglistViewAdapter); 
				zengzhilistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				}); 
				break;
			case 2: 
				shelistViewAdapter = new SheBeiListAdapter(CarTypeActivity.this);
				shelistViewAdapter.setListItems(shebeilistItems);
				shebeilistView.setAdapter(shelistViewAdapter); 
				shebeilistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				}); 
				break;
			case -1:
				Toast.makeText(CarTypeActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	public void init() {
		number = (EditText) findViewById(R.id.service_shuru);
		zengzhilistView = (ListView) this.findViewById(R.id.zengzhi_list);
		shebeilistView = (ListView) this.findViewById(R.id.shebei_list);
		queding = (Button) this.findViewById(R.id.service_button);
		fanhui = (TextView) this.findViewById(R.id.service_fanhui);
		queding.setOnClickListener(this);
		fanhui.setOnClickListener(this);
	}
	/**
	 * Fetches the list on a worker thread and maps each entry of data.a to id, name and price. An
	 * empty list, a failed status or an exception shows a message, and the list view stays empty.
	 */
	public void zengzhi(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is obtained up front but sent only when the list has rows; the other
				// outcomes show a toast through runOnUiThread instead.
				Message message = handler.obtainMessage();
				// Each thread builds its own URL, so the two loaders running together can't mix them.
				String serverUrl = getResources().getString(R.string.serverUrl);
				serverUrl += "servelist";
				Log.i("cartype_a", "cartype_serverUrl="+serverUrl);
				byte[] data;
				try {
					data = HttpUtil.httpPost(serverUrl,null);
					String str2 = new String(data);
					Log.i("cartype_a", "cartype_str2="+str2);
					cartype = gson.fromJson(str2, CarType.class);
					Log.i("cartype_a", "cartype_ye="+cartype);
					// Status must be the string "1"; any other value, null included, ends in the
					// server connection failure toast.
					if("1".equals(cartype.status)){
						Log.i("cartype_a", "cartype_ye.length()="+cartype.data.a.size());
						Log.i("cartype_a", "cartype_ye.length()="+cartype.data.e.size());
						if(cartype.data.a.size()>0){

							Log.i("cartype_a", "cartype=获取数据成功");
							// A fresh list is built, and it is handed over only after the loop
							// finishes.
							wufulistItems = new ArrayList<Map<String, Object>>();
							int size = cartype.data.a.size();
							for (int i = 0; i < size; i++) {
								CarType.ZZDataItem dataItem=cartype.data.a.get(i);
								Map<String,Object> mapXX = new HashMap<String, Object>();
								mapXX.put("id", dataItem.id);
								mapXX.put("name", dataItem.name);

								// Each row map carries id, name and price for the adapter.
								Map<String,Object> map = new HashMap<String, Object>();
								Log.i("cartype_a", "cartype_id="+dataItem.id);
								Log.i("cartype_a", "cartype_name="+dataItem.name);
								Log.i("cartype_a", "cartype_price="+dataItem.price);
								map.put("id",dataItem.id);
								map.put("name",dataItem.name);
								map.put("price",dataItem.price);
								Log.i("cartype_a", "cartype_map="+map);
								wufulistItems.add(map);
								Log.i("cartype_a", "cartype_listItems="+wufulistItems);
								fuwujsons = fuwujsons+gson.toJson(map);//转json
								Log.e("cartype_e", "cartype_fuwujsons="+fuwujsons);
							}
							message.obj = wufulistItems;
							message.what = 1;
							handler.sendMessage(message);
						}
						else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CarTypeActivity.this, "获取余额失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CarTypeActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
							}
						});
					}

				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	/**
	 * Sends the same request as zengzhi but reads data.e and posts message 2; an empty equipment
	 * list only logs, so no message is shown and the list stays empty.
	 */
	public void shebei(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				String serverUrl = getResources().getString(R.string.serverUrl);
				serverUrl += "servelist";
				Log.i("cartype_e", "cartype_serverUrl="+serverUrl);
				byte[] data;
				try {
					data = HttpUtil.httpPost(serverUrl,null);
					String str2 = new String(data);
					Log.i("cartype_e", "cartype_str2="+str2);
					cartype = gson.fromJson(str2, CarType.class);
					Log.i("cartype_e", "cartype_ye="+cartype);
					if("1".equals(cartype.status)){
						Log.i("cartype_e", "cartype_ye.length()="+cartype.data.a.size());
						Log.i("cartype_e", "cartype_ye.length()="+cartype.data.e.size());
						if(cartype.data.e.size()>0){
							Log.i("cartype_e", "cartype=获取数据成功");
							shebeilistItems = new ArrayList<Map<String, Object>>();
							int size = cartype.data.e.size();
							for (int i = 0; i < size; i++) {
								CarType.SBDataItem dataItem=cartype.data.e.get(i);
								// map1 holds only id and name and feeds shebjsons, while map, with
								// price added, becomes the visible row.
								Map<String,Object> map1 = new HashMap<String, Object>();
								map1.put("id", dataItem.id);
								map1.put("name", dataItem.name);
								Map<String,Object> map = new HashMap<String, Object>();
								Log.i("cartype_e", "cartype_ye.length()="+dataItem.id);
								Log.i("cartype_e", "cartype_ye.length()="+dataItem.name);
								Log.i("cartype_e", "cartype_ye.length()="+dataItem.price);
								map.put("id", dataItem.id);
								map.put("name", dataItem.name);
								map.put("price", dataItem.price);
								Log.i("cartype_e", "cartype_map="+map);
								shebeilistItems.add(map);
								Log.i("cartype_e", "cartype_listItems="+shebeilistItems);
								shebjsons = shebjsons+gson.toJson(map1);//转json
								Log.e("cartype_e", "cartype_shebjsons="+shebjsons);
							}
							message.obj = shebeilistItems;
							message.what = 2;
							handler.sendMessage(message);
						}
						else{
							// With no equipment rows the list never gets two children, so the
							// confirm button's row check keeps it from doing anything.
							Log.i("cartype_e", "cartype=获取余额失败");
						}
					}
					else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CarTypeActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
							}
						});
					}

				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	
	/**
	 * Runs the order request on its own thread, using the fuwujsons and shebjsons values that
	 * onClick has just rewritten.
	 */
	private void lianjie() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// prepare() lets Toast run on this worker thread. The looper quits once a toast has
				// had its time, so the thread ends after the request.
				Looper.prepare();
				try {
					String serverUrl = getResources().getString(R.string.serverUrl);
					serverUrl += "addserve";

					Log.e("cartype_e", "cartype_fuwujsons="+fuwujsons);
					Log.e("cartype_e", "cartype_shebjsons="+shebjsons);
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					params.put("cid", cid);
					// The date strings are used only when both are non-empty; for example, a time1
					// of "a" with an empty time2 sends qucar and huancar as both times, never a
					// mix.
					if(time1!=null && !"".equals(time1) && time2!=null && !"".equals(time2)){
						params.put("startTime", time1);//起租时间
						params.put("endTime", time2);//还车时间
					}else{
						params.put("startTime", qu);//起租时间
						params.put("endTime", huan);//还车时间
					}
					
					params.put("appreciation", fuwujsons);//服务id集合
					params.put("equipment", shebjsons);//设备id集合//转josn
					Log.i("cartype", "cartype_params="+params);
					byte[] data = HttpUtil.httpPost(serverUrl, params);
					Log.i("cartype", "cartype_data="+data);
					String json = new String(data);
					Log.i("cartype", "cartype_json="+json);
					Gson gson = new Gson();
					AddServe addserve1  =gson.fromJson(json, AddServe.class);
					Log.i("cartype", "cartype_cartype="+addserve1);
					Log.i("cartype", "cartype_zucar="+addserve1.status);
					Log.i("cartype", "cartype_msg="+addserve1.msg);
					Log.i("cartype", "cartype_data="+addserve1.data);
					String zucar = addserve1.status;
					// Only status "1" continues to the order screen; any other status shows the
					// connection error toast.
					if("1".equals(zucar)){
						Log.i("cartype_e", "clianjie()==与服务器连接成功");
						Log.i("服务订单跳转", "===============与服务器连接成功");
						listItems = new ArrayList<Map<String, Object>>();
						Map<String,Object> map = new HashMap<String, Object>();
						SharedPreferences sp = CarTypeActivity.this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						editor = sp.edit();

						// A response with status "1" but no data object throws here and is handled
						// by the catch below.
						oid = addserve1.data.oid;
						Log.e("cartype -查看oid", "获取oid="+oid);
						// commit writes to storage before the next screen starts, so the oid can
						// be read from the preferences as well as from the intent extra.
						editor.putString("oid",oid);//获取oid,order界面使用
						editor.commit();
						Intent intent = new Intent(getApplicationContext(), FirmOrderActivity.class);
						intent.putExtra("oid", oid);

						startActivity(intent);

					}else{
						Toast.makeText(CarTypeActivity.this, "与服务器连接异常", 1000).show();
					}		
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CarTypeActivity.this, "与服务器连接异常", 1000).show();
				}
				CommonUtil.quitLooperLater();
				Looper.loop();
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back label closes the screen without sending anything.
		case R.id.service_fanhui:
			finish();
			break;
		case R.id.service_button:
			Map<String, String> shebeiparams = new HashMap<String, String>();
			// Reads the first two laid-out rows of the equipment list, so a tap before both lists
			// are shown does nothing. The first row's input is sent under key "1" and the second
			// row's under "2".
			if (shebeilistView.getChildCount() < 2 || zenglistViewAdapter == null) break;
			// Each row is a RelativeLayout with its own service_shuru EditText, the same id the
			// activity's number field uses, so the lookup is done inside the row.
			RelativeLayout mChildView = (RelativeLayout)shebeilistView.getChildAt(0);
			EditText text = (EditText)mChildView.findViewById(R.id.service_shuru);
			RelativeLayout mChildView2 = (RelativeLayout)shebeilistView.getChildAt(1);
			EditText text2 = (EditText)mChildView2.findViewById(R.id.service_shuru);
			shebeiparams.put("1", text.getText().toString());
			shebeiparams.put("2", text2.getText().toString());
			Log.i("cartype", "调用list数据shebeiparams="+shebeiparams);
			// Service choices come from this screen's list ("1" ticked, "2" not).
			d1 = zenglistViewAdapter.d1;
			d2 = zenglistViewAdapter.d2;
			Log.i("cartype", "d1="+d1);
			Log.i("cartype", "d2="+d2);
			Map<String, String> fuwuparams = new HashMap<String, String>();
			fuwuparams.put("1", d1);
			fuwuparams.put("2", d2);
			// simpleMapToJsonStr turns each two-entry map into the string stored for the request.
			CommonUtil cmm = new CommonUtil();
			cmm.transMapToString(shebeiparams);
			shebjsons = cmm.simpleMapToJsonStr(shebeiparams);//map转json
			fuwujsons = cmm.simpleMapToJsonStr(fuwuparams);
			// lianjie reads the two JSON strings and d1/d2 from fields, so it must be called after
			// they are set here.
			lianjie();
			break;

		default:
			break;
		}

	}

}
