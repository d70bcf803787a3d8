/*
 * Lists car entries as rows inflated from item_xuanze. It fills the name, zuowei, shoudong, qiyou,
 * nianxian, money and id TextViews from each map in the list given to setListItems. It then loads
 * the "image" URL into the row's ImageView with xUtils BitmapUtils. A null name, zuowei or
 * nianxian falls back to fixed text, but the other keys must be present. Each completed image load
 * sets the bitmap on the row and passes it to downloadImage.
 */
package com.braronor.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.braronor.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * 车辆列表适配器
 *
 */
public class XuanListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;
	private Context mcontext;
	/**
	 * An "image" directory at the root of external storage. downloadImage creates it when it is
	 * absent.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/image/";

	public XuanListViewAdapter(Context context) {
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

	public long getItemId(int position) {
		return position;
	}

	public final class ListItemView { // 自定义控件集合

		public TextView name;
		public TextView leixing;
		public TextView zuowei;
		public TextView shoudong;
		public TextView qiyou;
		public TextView nianxian;
		public TextView money;
		public ImageView image;
		public TextView id;

	}

	private void showDetailInfo(int clickID) {
		new AlertDialog.Builder(mcontext)
				.setTitle("物品详情：" + listItems.get(clickID).get("info"))
				.setMessage(listItems.get(clickID).get("detail").toString())
				.setPositiveButton("确定", null).show();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("method", "getView");
		ViewHolder viewHolder = null;
		// A new row is inflated and its views looked up once. The ViewHolder saved as its tag lets
		// later calls on the recycled row skip findViewById.
		if (convertView == null) {
			/*
			 * public View inflate(int resource, ViewGroup root) resource: 想要
			 * load 进来的资源ID root: 资源的根元素
			 */
			convertView = LayoutInflater.from(this.mcontext).inflate(
					R.layout.item_xuanze, null);

			viewHolder = new ViewHolder();
			viewHolder.nianxian = (TextView) convertView
					.findViewById(R.id.item_xuanze_nianxian);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_xuanze_name);
			viewHolder.zuowei = (TextView) convertView
					.findViewById(R.id.item_xuanze_zuowei);
			viewHolder.shoudong = (TextView) convertView
					.findViewById(R.id.item_xuanze_shoudong);
			viewHolder.qiyou = (TextView) convertView
					.findViewById(R.id.item_xuanze_qiyou);
			viewHolder.money = (TextView) convertView
					.findViewById(R.id.item_xuanze_money);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.item_xuanze_image);
			viewHolder.id = (TextView) convertView
					.findViewById(R.id.xuanze_car_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (listItems != null) {
			final Map<String, Object> listItem = listItems.get(position);
			// A final copy of the holder, so the anonymous load callback below can set this row's
			// ImageView.
			final ViewHolder holder = viewHolder;
			Log.d("CarXiangQing",
					"CarXiangQing_listItems.get(position)="
							+ listItems.get(position));

			if (listItem.get("name") == null) {
				viewHolder.name.setText("小轿车");
			} else {
				viewHolder.name.setText(listItem.get("name").toString());
			}

			if (listItem.get("zuowei") == null) {
				viewHolder.zuowei.setText("4人座");
			} else {
				// A zuowei value of 5 displays as "5人座".
				viewHolder.zuowei.setText(listItem.get("zuowei").toString()
						+ "人座");
			}
			// Unlike name, zuowei and nianxian, the "shoudong", "qiyou", "money", "id" and "image"
			// values have no default. Each must be non-null, since toString is called on it.
			viewHolder.shoudong.setText(listItem.get("shoudong").toString());
			if (listItem.get("nianxian") == null) {
				viewHolder.nianxian.setText("2016年");
			} else {
				// Keeps only the first four characters, so the value needs at least four. A value
				// starting "2015" shows as "2015年".
				String nianxian = listItem.get("nianxian").toString()
						.substring(0, 4);
				viewHolder.nianxian.setText(String.valueOf(nianxian) + "年");
			}
			viewHolder.qiyou.setText(listItem.get("qiyou").toString());

			viewHolder.money.setText(listItem.get("money").toString());
			viewHolder.id.setText(listItem.get("id").toString());
			// A new BitmapUtils is created on every getView call. display loads the URL into the
			// ImageView and reports the outcome to the callback.
			BitmapUtils bitmapUtils = new BitmapUtils(mcontext);
			bitmapUtils.display(viewHolder.image, listItem.get("image")
					.toString(), new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View view, String url,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom loadFrom) {
					holder.image.setImageBitmap(bitmap);
					downloadImage(bitmap);
				}

				@Override
				public void onLoadFailed(View view, String url, Drawable drawable) {
					// A failed load only shows a short toast. The row's text stays as bound above.
					Toast.makeText(mcontext, "未知错误", Toast.LENGTH_SHORT).show();
				}
			});

		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView nianxian;
		TextView zuowei;
		TextView shoudong;
		TextView qiyou;
		TextView money;
		TextView id;
		ImageView image;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to zucar_list.jpg in ALBUM_PATH, creating the
	 * directory first. Every call uses the same file name, so each completed load replaces the
	 * previous file. Any exception is printed and not rethrown.
	 */
	private void downloadImage(Bitmap bitmap) {
		File dirFirstFolder = new File(ALBUM_PATH);
		// 如果不存在path路径，首先创建path
		if (!dirFirstFolder.exists()) {
			dirFirstFolder.mkdirs();
		}

		File file = new File(ALBUM_PATH, "zucar_list.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
