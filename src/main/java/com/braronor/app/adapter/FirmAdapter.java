/*
 * Binds order lines to rows with a view holder: each inflated row keeps a ListItemView in its tag,
 * so recycled rows skip findViewById. setListItems must be called before the list first asks for
 * getCount.
 */
package com.braronor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braronor.app.R;

import java.util.List;
import java.util.Map;

/**
 * 租车明细适配器: one line of the order per row, "name", "price" and "num" as
 * FirmOrderActivity puts them.
 */
public class FirmAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;
	private Context context;

	public FirmAdapter(Context context) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	public void setListItems(List<Map<String, Object>> listItems) {
		this.listItems = listItems;
	}

	/**
	 * A null list throws here, so the list must be set before the adapter is attached.
	 */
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
		public TextView num;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			// Inflating with a null parent drops the root layout params of item_firm_list.
			convertView = listContainer.inflate(R.layout.item_firm_list, null);
			listItemView.name = (TextView) convertView.findViewById(R.id.firm_name);
			listItemView.price = (TextView) convertView.findViewById(R.id.firm_price);
			listItemView.num = (TextView) convertView.findViewById(R.id.firm_num);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, Object> map = listItems.get(position);
		// "name" and "num" are cast to String, so they must be stored as strings; "price" is
		// concatenated and may be any type, for example 120 shows ￥120.
		listItemView.name.setText((String) map.get("name"));
		listItemView.price.setText("￥" + map.get("price"));
		listItemView.num.setText((String) map.get("num"));
		return convertView;
	}
}
