/*
 * Lists the user's withdrawal records. onCreate reads the uid extra, init binds the list and the
 * back control, and initdata starts yanzheng. yanzheng sends a GET to the "presentrecord" endpoint
 * with the uid as a query parameter and parses the reply with Gson into TiXianJiL. On the UI
 * thread each record becomes a map under the keys date, money, bank and zhuangtai, and the handler
 * attaches the list through TiXianJiLuAdapter. Exceptions on the worker thread send -1 to the same
 * handler.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.adapter.TiXianJiLuAdapter;
import com.braronor.app.model.TiXianJiL;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TiXianJiLuActivity extends Activity implements OnClickListener
{
//	返回
	private TextView fanhui;
//	订单数量
	private TextView dingdanshu;
//	显示列表
	private ListView listView;
//	显示的列表内容
	private List<Map<String,Object>> listItems;
//	列表适配器
	private TiXianJiLuAdapter listViewAdapter;
	private String serverUrl;
	private String[] goodsNames=new String[] {"\u53f8\u673a\u914d\u5907","\u51b0\u6577\u5668"};
	/**
	 * Parsed reply, assigned on the worker thread before the UI-thread runnable that reads it is
	 * posted.
	 */
	TiXianJiL tixianjilu;
	Map<String, String> map2;
	List<Map<String,String>> list2 = new ArrayList<Map<String,String>>();
	String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tianxianjilu);
		Intent intent = getIntent();

		// The uid comes only from this intent extra; when it is missing, null is passed to the
		// query.
		uid = intent.getStringExtra("uid");

		init();
		initdata();
	}

	public void init(){
		listView=(ListView) findViewById(R.id.tixianjilu_list);
		fanhui=(TextView) findViewById(R.id.tixianjilu_fanhui);
		fanhui.setOnClickListener(this);
	}

	public void initdata(){
		yanzheng(uid);
	}
private void yanzheng(final String uid) {
	new Thread(new Runnable() {
		public void run() {
			serverUrl=getResources().getString(R.string.serverUrl);
			URLParam urlParam=new URLParam(null);
			try{

				urlParam.addParam("uid",uid);
				Log.i("TiXianJiLu","urlParam="+urlParam);
				String params=urlParam.getParams();
				// serverUrl is reset from the resource just above, so each call yields exactly one
				// "presentrecord" path followed by the query string from URLParam.
				serverUrl=serverUrl+"presentrecord"+params;
				Log.i("TiXianJiLu","TiXianJiLu_serverUrl="+serverUrl);
				byte [] data=HttpUtil.httpGet(serverUrl);//返回的是字节
				Log.i("TiXianJiLu","TiXianJiLu_map="+data);
//				把数据转为字符串
				String json=new String(data);
				Log.i("ZuCar","ZuCar_json="+json);

//				使用gson解析对象
				Gson gson = new Gson();
				// An empty body (null here) or a response without status fails the "1" check and
				// shows the second toast. A status of "1" with no data array shows the first.
				tixianjilu=gson.fromJson(json, TiXianJiL.class);
				// The records are copied into maps on the UI thread, and the list is handed to the
				// handler rather than bound here directly.
				runOnUiThread(new Runnable() {
					public void run() {
						Message msg=handler.obtainMessage();
						if(tixianjilu!=null && "1".equals(tixianjilu.status)){
							if(tixianjilu.data!=null && tixianjilu.data.size()>0){
								// A fresh list per reply: with two records, listItems ends up
								// holding two maps in server order.
								listItems=new ArrayList<Map<String,Object>>();
								int size=tixianjilu.data.size();
								for(int i=0;i<size;i++){
									Map<String,Object> map=new HashMap<String,Object>();
//									取出数据
									TiXianJiL.DataItem item=tixianjilu.data.get(i);
									map.put("date", item.time);
									map.put("money", item.money);
									map.put("bank", item.bank);
									// The record's status goes under "zhuangtai", so anything
									// reading these maps must use that key.
									map.put("zhuangtai", item.status);

									Log.i("ZuCar","ZuCar_map="+map);


									listItems.add(map);
									Log.i("ZuCar","ZuCar_listItems="+listItems);
								}
								// The list travels both in msg.obj and in the field listItems; the
								// handler reads the field.
								msg.obj=listItems;
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								Toast.makeText(TiXianJiLuActivity.this,"\u6ca1\u6709\u6570\u636e",Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(TiXianJiLuActivity.this,"\u670d\u52a1\u5668\u51fa\u73b0\u5f02\u5e38",Toast.LENGTH_SHORT).show();
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
				// The handler is bound to the main looper, so sending -1 from the worker thread
				// makes its toast show on the UI thread.
				handler.sendEmptyMessage(-1);
			}
		}
	}).start();
}
	/**
	 * Created during construction on the main thread, so handleMessage runs there. Case 1 builds a
	 * new adapter from listItems each time, and case -1 shows the error toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Log.i("ZuCar","ZuCar_listItems="+listItems);
					listViewAdapter=new TiXianJiLuAdapter(TiXianJiLuActivity.this);
					listViewAdapter.setListItems(listItems);
					listView.setAdapter(listViewAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						}
					});
					break;
				case -1:
					Toast.makeText(TiXianJiLuActivity.this, "\u672a\u77e5\u9519\u8bef", Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};

	@Override
	public void onClick(View v)
	{
		Intent intent1;
		switch (v.getId())
		{
			case R.id.tixianjilu_fanhui:
				// Back starts ZhangHuey_Activity as a new screen and then finishes this one,
				// instead of only closing it.
				intent1=new Intent(getApplicationContext(),ZhangHuey_Activity.class);
				startActivity(intent1);
				finish();
				break;





			default:
				break;
		}

	}

}
