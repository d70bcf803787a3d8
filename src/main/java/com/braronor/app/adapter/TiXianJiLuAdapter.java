/*
 * Shows withdrawal records as rows inflated from item_tixianjilu_list. It fills date, time, money,
 * bank and status TextViews from each map in the list given to setListItems. getView caches the
 * five views in a ListItemView tag, so recycled rows skip the lookups. It then splits the "date"
 * value into a date part and a time part, and turns the "zhuangtai" code into a status word.
 */
package com.braronor.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braronor.app.R;

import java.util.List;
import java.util.Map;

/**
 * 提现记录
 *
 */
public class TiXianJiLuAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * Must be set to a non-null list before the adapter is used, since getCount reads its size
	 * with no check.
	 */
	private List<Map<String, Object>> listItems;
	private Context context;

	public TiXianJiLuAdapter(Context context) {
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

	/**
	 * Holds the five TextViews of one row. getView stores it as the row's tag and reads it back
	 * when the row is recycled.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView date;
		public TextView time;
		public TextView money;
		public TextView bank;
		public TextView zhuangtai;
	}

	private void showDetailInfo(int clickID) {
		new AlertDialog.Builder(context)
				.setTitle("物品详情：" + listItems.get(clickID).get("info"))
				.setMessage(listItems.get(clickID).get("detail").toString())
				.setPositiveButton("确定", null).show();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ListItemView listItemView;
		Log.e("method", "getView");
		if (convertView == null) {
			listItemView = new ListItemView();

			convertView = listContainer.inflate(R.layout.item_tixianjilu_list,
					null);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.item_tixianjilu_riqi);
			listItemView.time = (TextView) convertView
					.findViewById(R.id.item_tixianjilu_time);
			listItemView.money = (TextView) convertView
					.findViewById(R.id.item_tixianjilu_money);
			listItemView.bank = (TextView) convertView
					.findViewById(R.id.item_tixianjilu_bank);
			listItemView.zhuangtai = (TextView) convertView
					.findViewById(R.id.item_tixianjilu_zhuangtai);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// The "date" value must be a String of at least 10 characters, because of the cast and
		// substring(0, 10) below. For a 16-character value, the first 10 characters go to the date
		// view and the last 6 to the time view.
		String date = listItems.get(position).get("date")
				.toString();
		int length = date.length();

		// 前10位为日期，其余为时间
		String dateTime = ((String) listItems.get(position).get("date"))
				.substring(0, 10);
		String Time = ((String) listItems.get(position).get("date")).substring(
				10, length);

		listItemView.date.setText(dateTime);
		listItemView.time.setText(Time);
		// The "money" and "bank" values are cast to String, so each must be a String or null.
		listItemView.money
				.setText((String) listItems.get(position).get("money"));
		listItemView.bank
				.setText((String) listItems.get(position).get("bank"));
		// Status is matched as the Strings "1", "2" and "3". Any other value, including an
		// Integer, shows no status.
		if ("1".equals(listItems.get(position).get("zhuangtai"))) {
			listItemView.zhuangtai.setText("成功");
		} else if ("2"
				.equals(listItems.get(position).get("zhuangtai"))) {
			listItemView.zhuangtai.setText("失败");
		} else if ("3"
				.equals(listItems.get(position).get("zhuangtai"))) {
			listItemView.zhuangtai.setText("待审核");
		} else {
			listItemView.zhuangtai.setText("");
		}
		return convertView;
	}
}
