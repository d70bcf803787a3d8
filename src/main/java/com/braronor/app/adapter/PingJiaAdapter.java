/*
 * Binds a list of review entries to rows inflated from item_pingjialist. Each entry is a map with
 * "name", "time" and "neirong" values. The caller passes the list through setListItems, and the
 * list view then calls getCount and getView for each row. getView keeps a ViewHolder on each
 * inflated row, so a recycled row skips the three TextView lookups.
 */
package com.braronor.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braronor.app.R;

import java.util.List;
import java.util.Map;

/**
 * 评价列表适配器
 *
 */
public class PingJiaAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * Held by reference as passed in. It must be non-null before the list view first calls
	 * getCount, which reads its size with no check.
	 */
	private List<Map<String, Object>> listItems;
	private Context mcontext;

	public PingJiaAdapter(Context context) {
		mcontext = context;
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

	/**
	 * The row id is the position itself, so an id stays stable only while the list keeps its
	 * order.
	 */
	public long getItemId(int position) {
		return position;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView chepai;
		public TextView zhuangtai;
		public TextView name;
		public ImageView image;
	}

	private void showDetailInfo(int clickID) {
		new AlertDialog.Builder(mcontext)
				.setTitle(
						"物品详情：" + listItems.get(clickID).get("info"))
				.setMessage(listItems.get(clickID).get("detail").toString())
				.setPositiveButton("确定", null).show();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a fresh row is inflated and searched for its views. The holder saved as its tag is
		// reused every later time the row is recycled.
		if (convertView == null) {
			/*
			 * public View inflate(int resource, ViewGroup root) resource: 想要
			 * load 进来的资源ID root: 资源的根元素
			 */
			convertView = LayoutInflater.from(this.mcontext).inflate(
					R.layout.item_pingjialist, null);

			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.pingjia_name);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.pingjia_time);
			viewHolder.neirong = (TextView) convertView
					.findViewById(R.id.pingjia_contents);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (listItems != null) {
			Map<String, Object> temp = listItems.get(position);
			// A null or empty value clears the TextView, so a recycled row shows none of the
			// text it last showed.
			if (!"".equals(temp.get("name")) && temp.get("name") != null) {
				viewHolder.name.setText(temp.get("name").toString());
			} else {
				viewHolder.name.setText("");
			}

			if (!"".equals(temp.get("time")) && temp.get("time") != null) {
				viewHolder.time.setText(temp.get("time").toString());
			} else {
				viewHolder.time.setText("");
			}
			if (!"".equals(temp.get("neirong")) && temp.get("neirong") != null) {
				viewHolder.neirong.setText(temp.get("neirong").toString());
			} else {
				viewHolder.neirong.setText("");
			}
		}
		return convertView;
	}

	/**
	 * Caches the three TextViews of one inflated row. getView stores it as the row's tag and reads
	 * it back on reuse.
	 */
	class ViewHolder {
		TextView name;
		TextView time;
		TextView neirong;
	}
}
