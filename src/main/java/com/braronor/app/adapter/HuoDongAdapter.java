/*
 * Binds a list of maps, passed in at construction, to item_huodong_list rows that hold an image
 * and three texts. getView inflates a row only when no recycled view is given and keeps the found
 * views in a ListItemView set as the view's tag. It then sets the image from a drawable resource
 * id and the texts from the map at that position.
 */
package com.braronor.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braronor.app.R;

import java.util.List;
import java.util.Map;

public class HuoDongAdapter extends BaseAdapter { 
	private Context context; 
	private LayoutInflater listContainer;//用于将XML定义的界面转化成List视图对象
	/**
	 * Kept as the same list object passed to the constructor. No setter replaces it.
	 */
	private List<Map<String, Object>> listItems;//存放控件数据
	public HuoDongAdapter(Context context, List<Map<String, Object>> listItems) { 
		this.context=context; 
		listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文 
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
		// The position is returned as the id.
		return position; 
	}
	 /**
	  * Builds a dialog titled with the info value and showing the detail value as its message.
	  * detail must be non-null because toString is called on it.
	  */
	 private void showDetailInfo(int clickID) {
			new AlertDialog.Builder(context)
					.setTitle(
							"物品详情：" + listItems.get(clickID).get("info"))
					.setMessage(listItems.get(clickID).get("detail").toString())
					.setPositiveButton("确定", null).show();
		}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) { 
		//自定义视图
		 Log.e("method", "getView"); 
		ListItemView listItemView = null; 

		// Inflation and the four findViewById calls run only for a new row view. Recycled views
		// give back their holder through getTag.
		if (convertView == null) {
			listItemView = new ListItemView();
			//获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.item_huodong_list, null);
			//获取控件对象

			listItemView.imag=(ImageView)convertView.findViewById(R.id.item_image_name);
			listItemView.name=(TextView)convertView.findViewById(R.id.item_huodong_name);
			listItemView.liji=(TextView)convertView.findViewById(R.id.item_liji);
			listItemView.chakan=(TextView)convertView.findViewById(R.id.item_chakan);

			//设置控件集到convertView 
			convertView.setTag(listItemView);
		} else { 
			listItemView = (ListItemView)convertView.getTag(); 
		}

		//设置文字和图片
		listItemView.imag.setBackgroundResource((Integer) listItems.get(position).get("imag"));
		// The three text values are cast to String, so each must be a String or null. A null value
		// leaves the TextView empty.
		listItemView.name.setText((String) listItems.get(position).get("name"));
		listItemView.liji.setText((String) listItems.get(position).get("liji"));
		listItemView.chakan.setText((String) listItems.get(position).get("chakan"));

		return convertView; 
	}
	public final class ListItemView{    //自定义控件集合
		public TextView name;
		public TextView liji;
		public TextView chakan;
		public ImageView imag;
	}

}
