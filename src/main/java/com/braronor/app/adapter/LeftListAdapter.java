/*
 * Adapts a list of maps to left-menu rows; recycled rows are reused, but with no holder the
 * TextView is looked up again on every call.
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
 * Rows of the left menu; each row shows its map's "name".
 */
public class LeftListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;

	public LeftListAdapter(Context context, List<Map<String, Object>> listItems) {
		listContainer = LayoutInflater.from(context);
		// The list is kept by reference, so the caller's changes to it show after
		// notifyDataSetChanged.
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

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_left_list, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.left_item_name);
		// "name" must be a String or null, because any other type fails the cast.
		name.setText((String) listItems.get(position).get("name"));
		return convertView;
	}
}
