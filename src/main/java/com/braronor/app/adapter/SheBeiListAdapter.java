/*
 * Lists equipment items with a name and a unit price, using the same tag-held view holder as the
 * order adapter. setListItems must come before the list is shown, since getCount reads the list
 * directly.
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
 * 设备列表适配器: each row (a RelativeLayout) shows an item's name and price and holds the
 * quantity EditText service_shuru, which CarTypeActivity reads from the first two rows.
 */
public class SheBeiListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;
	private Context context;

	public SheBeiListAdapter(Context context) {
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
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			// Inflating with a null parent drops the root layout params of item_shebeilist.
			convertView = listContainer.inflate(R.layout.item_shebeilist, null);
			listItemView.name = (TextView) convertView.findViewById(R.id.shebei_name);
			listItemView.price = (TextView) convertView.findViewById(R.id.shebei_money);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// "name" is cast to String, so it must be stored as a string.
		listItemView.name.setText((String) listItems.get(position).get("name"));
		// "price" is concatenated, so it may be any type: 30 shows ￥30/个.
		listItemView.price.setText("￥" + listItems.get(position).get("price") + "/个");
		return convertView;
	}
}
