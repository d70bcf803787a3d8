/*
 * Lists rows with a name, a price and a CheckBox, and records which rows with id 1 or 2 are
 * checked. Checking or unchecking such a row sets the public flag d1 or d2 to "1" for checked or
 * "2" for unchecked. Both flags are then written to the "userInfo" shared preferences under the
 * keys "d1" and "d2". Each getView reuses a cached ListItemView tag and attaches a new check
 * listener for the row's current position.
 */
package com.braronor.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braronor.app.R;

import java.util.List;
import java.util.Map;

public class ZengZhiListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;
	private Context context;
	/**
	 * Flags for the rows with id 1 and 2. Each is "1" once checked, and "2" when unchecked or
	 * never touched.
	 */
	public String d1 = "2";
	public String d2 = "2";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public ZengZhiListAdapter(Context context) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	public void setListItems(List<Map<String, Object>> listItems) {
		this.listItems = listItems;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView name;
		public TextView price;
		public CheckBox xuan;
	}

	private void showDetailInfo(int clickID) {
		new AlertDialog.Builder(context)
				.setTitle("物品详情：" + listItems.get(clickID).get("info"))
				.setMessage(listItems.get(clickID).get("detail").toString())
				.setPositiveButton("确定", null).show();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("method", "getView");
		final ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();

			convertView = listContainer.inflate(R.layout.item_zengzhilist, null);
			listItemView.name = (TextView) convertView
					.findViewById(R.id.service_xiangmu);
			listItemView.price = (TextView) convertView
					.findViewById(R.id.service_money);
			listItemView.xuan = (CheckBox) convertView
					.findViewById(R.id.zengzhi_dan);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.name.setText((String) listItems.get(position).get("name"));
		// The "name" and "price" values are cast to String, so each must be a String or null.
		listItemView.price.setText((String) listItems.get(position).get("price"));
		
		// Each bind replaces the previous listener with one that captures this call's position. A
		// recycled row therefore reports the entry it now shows.
		listItemView.xuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					
				
				Log.i("rentorder","判断按下的id=="+ listItems.get(position).get("id"));
				 //记录子项是否被选中的状态值
				
				int idd=Integer.parseInt(String.valueOf(listItems.get(position).get("id")));
				if (idd==1) {
					 d1 ="1";
				}else if (idd==2) {
					d2="1";
				}
				Log.i("rentorder", "rentorder_listItems="+d1);
				Log.i("rentorder", "rentorder_listItems="+d2);
				}else {

					Log.i("rentorder","判断按下的id=="+ listItems.get(position).get("id"));
					 //记录子项是否被选中的状态值
					
					int idd=Integer.parseInt(String.valueOf(listItems.get(position).get("id")));
					if (idd==1) {
						 d1 ="2";
					}else if (idd==2) {
						d2="2";
					}
					Log.i("rentorder", "rentorder_listItems="+d1);
					Log.i("rentorder", "rentorder_listItems="+d2);
					
				}
				
				
				// Both flags are written on every change, even when neither changed. commit writes
				// them synchronously before returning.
				SharedPreferences settings = context.getSharedPreferences("userInfo",
						Context.MODE_PRIVATE);
				editor = settings.edit();
				
				editor.putString("d1", d1);
				editor.putString("d2", d2);
				editor.commit();
				
			}
		});

		return convertView;
	}
}
