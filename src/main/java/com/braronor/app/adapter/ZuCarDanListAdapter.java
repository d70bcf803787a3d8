/*
 * Binds a list of order maps to rows of item_zuchedingdan_list and gives each row three buttons.
 * pingjia opens a MyCustomDialog, quxiao asks for confirmation and then cancels the order over
 * HTTP on a background thread, and zhifu saves the price to the userInfo preferences and starts
 * PayDemoActivity. The click handlers pass state through the fields uid, cid and id: a handler
 * sets a field, and the dialog or request code reads it later. setListItems must be called before
 * the ListView asks for data. The context must be an Activity, because the cancel code casts it to
 * post results back to the UI thread.
 */
package com.braronor.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.DoaLog.MyCustomDialog;
import com.braronor.app.R;
import com.braronor.app.acvitity.ZuCarDingActivity;
import com.braronor.app.model.ZuCarDing;
import com.braronor.app.net.URLParam;
import com.braronor.app.pay.PayDemoActivity;
import com.braronor.app.until.HttpUtil;

import java.util.List;
import java.util.Map;

public class ZuCarDanListAdapter extends BaseAdapter  {

	/**
	 * getCount, getItem and getView all read this list directly, so setListItems has to run before
	 * the adapter is attached to a ListView.
	 */
	private List<Map<String, Object>> listItems;// 订单列表
	private LayoutInflater listContainer;//视图容器
	private Context context;
	private ZuCarDanListAdapter listViewAdapter;
	private ListView listView;
	
	/**
	 * These fields are shared by every row. uid is loaded when a row is inflated, while cid and id
	 * are overwritten by whichever button was clicked last.
	 */
	String uid;
	String cid;
	String id;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * 自定义控件集合
	 */
	public static final  class ListItemView{
		/**
		 * Each field caches one child view of a row. The holder is stored as the row's tag, so a
		 * recycled row can skip findViewById.
		 */
		public TextView name;
		public TextView price;
		public TextView quche_date;
		public TextView huanche_date;
		public TextView dingdan;
		public Button pingjia;
		public Button quxiao;
		public Button zhifu;
		public TextView car_age;
		public TextView zhuangtai;
		public TextView id;
		public TextView chepaihao;
	}
	private TextView resultText;

	 
	/**
	 * 实例化Adapter
	 * @param context
	 */
	public ZuCarDanListAdapter(Context context){
		this.context = context;
		listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, and every later read in this
	 * adapter goes through it.
	 */
	public void setListItems(List<Map<String, Object>> listItems) {
		this.listItems = listItems;
	}
	
	
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids follow list order rather than any order id.
		return position;
	}


	/**
	 * Passes the cid field to the dialog, so the caller must set cid first, as the pingjia handler
	 * does.
	 */
	private void showDetailInfo(final int position) {
		MyCustomDialog dialog = new MyCustomDialog(context,cid,
				new MyCustomDialog.OnCustomDialogListener() {
					@Override
					public void back(String name) {

						String cid=(String) listItems.get(position).get("cid");
					}
				});
		dialog.show();
	}
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		Log.e("method", "getView");
		// 自定义视图
		ListItemView listItemView = null;

		// A new row is inflated only when the ListView has no recycled view to hand back.
		if (convertView == null) {

			listItemView = new ListItemView();
			// 获取布局文件的视图
			convertView = listContainer.inflate(
					R.layout.item_zuchedingdan_list, null);
			
			listView = (ListView) convertView.findViewById(R.id.zucar_list);	
			sp=context.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
			// Falls back to an empty string when no uid is stored. The value is refreshed only on
			// this inflation path, not when a row is reused.
			uid=sp.getString("uid", "");
			// 获取控件对象
			listItemView.name = (TextView) convertView
					.findViewById(R.id.car_name_text);
			listItemView.price = (TextView) convertView.findViewById(R.id.dingdanmoney_text);
			listItemView.dingdan = (TextView) convertView.findViewById(R.id.dingdan_text);
			listItemView.zhuangtai = (TextView) convertView.findViewById(R.id.dingdanzhuangtai_text);
			listItemView.quche_date = (TextView) convertView.findViewById(R.id.quche_date_text);
			listItemView.huanche_date = (TextView) convertView.findViewById(R.id.huanche_date_text);
			listItemView.chepaihao = (TextView) convertView.findViewById(R.id.chepai_text);
			listItemView.pingjia = (Button) convertView.findViewById(R.id.pingjia_button);
			listItemView.quxiao = (Button) convertView.findViewById(R.id.dingdan_quxiao_button);
			listItemView.zhifu = (Button) convertView.findViewById(R.id.quzhifu_button);
			
			// All three buttons are made visible once, when the row is created, and the binding
			// below does not change their visibility.
			listItemView.pingjia.setVisibility(View.VISIBLE);
			listItemView.zhifu.setVisibility(View.VISIBLE);
			listItemView.quxiao.setVisibility(View.VISIBLE);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			// A recycled row already carries its holder from the inflation branch, so the views
			// are fetched from the tag.
			listItemView = (ListItemView) convertView.getTag();
		}
	

		// Every bound value is cast to String, so each map must hold Strings or nulls under these
		// keys, or the cast throws ClassCastException.
		listItemView.name.setText((String) listItems.get(position)
				.get("name"));
		listItemView.price.setText((String) listItems.get(position).get("price"));
		listItemView.dingdan.setText((String) listItems.get(position).get("dingdan"));
		listItemView.zhuangtai.setText((String) listItems.get(position).get("zhuangtai"));
		
		if("已支付".equals(listItems.get(position).get("zhuangtai"))){
			
		}else if("未支付".equals(listItems.get(position).get("zhuangtai"))){
			
		}else if("取消订单".equals(listItems.get(position).get("zhuangtai"))){

			
		}else if("出行中".equals(listItems.get(position).get("zhuangtai"))){

			
		}else if("已完成".equals(listItems.get(position).get("zhuangtai"))){

		}else if("确认中".equals(listItems.get(position).get("zhuangtai"))){
			
	
			
		}
		
		listItemView.quche_date.setText((String) listItems.get(position).get("starttime"));
		listItemView.huanche_date.setText((String) listItems.get(position).get("endTime"));
		listItemView.chepaihao.setText((String) listItems.get(position).get("carnum"));

		// The listeners are set again on every bind so that they capture the current position.
		// Otherwise a recycled row would act on the order it showed before.
		listItemView.pingjia.setTag(position);
		listItemView.pingjia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cid field must be set before calling showDetailInfo, because that method
				// reads the field rather than taking a parameter.
				cid=(String) listItems.get(position).get("cid");
				
			
				
				showDetailInfo(position);
				
			}
		});
		listItemView.quxiao.setTag(position);
		listItemView.quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				id=(String) listItems.get(position).get("id");
				// Only the statuses 未支付 and 已确认 go on to the cancel dialog; any other status only
				// shows a toast.
				if("未支付".equals(listItems.get(position).get("zhuangtai"))){
					yanzheng();
					
				}else if("已确认".equals(listItems.get(position).get("zhuangtai"))){
				
					yanzheng();
				}
				else{
				
				Toast.makeText(context, "此状态不能取消", 1000).show();
				}
				
			}
		});
		listItemView.zhifu.setTag(position);
		listItemView.zhifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores id in the shared field as well, so a cancel dialog confirmed after this
				// click would use this row's id.
				id=(String) listItems.get(position).get("id");
				if("未支付".equals(listItems.get(position).get("zhuangtai"))){
					
					Intent intent = new Intent(context,PayDemoActivity.class);
					SharedPreferences settings =context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);  
					editor = settings.edit();
					// commit writes synchronously, so zongjine is already saved by the time
					// startActivity runs. For example, a row whose price is "200" stores "200".
					editor.putString("zongjine", (String) listItems.get(position).get("price"));
					editor.commit();
					context.startActivity(intent);
					
				}else if("已确认".equals(listItems.get(position).get("zhuangtai"))){
				
					Intent intent = new Intent(context,PayDemoActivity.class);
					SharedPreferences settings =context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);  
					editor = settings.edit();
					editor.putString("zongjine", (String) listItems.get(position).get("price"));
					editor.commit();
					context.startActivity(intent);
				
				}else{
				Toast.makeText(context, "不此状态不能支付", 1000).show();
				}
				
			}
		});

		return convertView;
	}

	/**
	 * Builds a two-button confirmation dialog. Only the positive button acts, calling quxiao with
	 * the value the id field holds when the user confirms, not when the dialog opened.
	 */
	private void yanzheng(){
		AlertDialog.Builder normalDia = new AlertDialog.Builder(context);
		normalDia.setIcon(R.drawable.ic_launcher);// 设置图标
		normalDia.setTitle("提示");
		normalDia.setMessage("是否取消订单");
		// 设置确定按钮
		normalDia.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quxiao(id);
					}
				});
		// 设置取消按钮
		normalDia.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// 显示提示框
		normalDia.create().show();
		
	}
	/**
	 * Runs the cancel request on a new thread so the network call stays off the UI thread. Both
	 * the success path and the failure path hop back through runOnUiThread before touching views.
	 */
	private void quxiao(final String id){
	
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Local to this cancel, so two cancels at once each build their own URL.
				String serverUrl = context.getResources().getString(R.string.serverUrl);
			
				URLParam urlParam = new URLParam(null);
				try{
					urlParam.addParam("uid",uid);
					urlParam.addParam("id",id);
					Log.i("ZuCar", "urlParam=" + urlParam);
					String params=urlParam.getParams();
					// Appends the path cancelorder directly after the serverUrl string resource,
					// followed by whatever getParams returns.
					serverUrl += "cancelorder"+params;
					Log.i("ZuCar", "serverUrl=" + serverUrl);
					//进行网络请求
					byte[] data = HttpUtil.httpGet(serverUrl);
					// Decodes the response bytes with the platform default charset.
					final String json = new String(data);
					Log.i("ZuCar", "ZuCar_json=" + json);
					Gson gson=new Gson();
					// Parses the body into a ZuCarDing, which supplies the status, msg and data
					// fields checked below.
					final ZuCarDing quxiao = gson.fromJson(json, ZuCarDing.class);
					Log.i("ZuCar", "ZuCar_zucar=" + quxiao);
					// 更新主线界面
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only status "1" with a data list counts as success; an empty body
							// or no list shows the failure toast. Navigation happens only when
							// that list has at least one entry.
							if (quxiao != null && "1".equals(quxiao.status) && quxiao.data != null) {

								Log.i("ZuCar", "ZuCar_zucar=" + quxiao.status);
								Log.i("ZuCar", "ZuCar_msg=" + quxiao.msg);
								Log.i("ZuCar", "ZuCar_data=" + quxiao.data);
								Log.i("ZuCar", "ZuCar_data.size=" + quxiao.data.size());
								// A success response whose data list is empty shows nothing and
								// does not navigate.
								if(quxiao.data.size()>0) {
									Log.i("ZuCar", "租车订单=查询成功");

									Intent intent=new Intent(context,ZuCarDingActivity.class);
									context.startActivity(intent);
								}
							} else {
								Toast.makeText(context,
										"服务器出现异常", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}catch (Exception e){
					// Any failure in building the URL, running the request or parsing the JSON
					// ends here and shows the same toast as a non-success status, so the user
					// cannot tell these cases apart.
					e.printStackTrace();
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context,
									"服务器出现异常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

}
