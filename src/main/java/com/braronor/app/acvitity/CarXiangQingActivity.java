/*
 * Shows one car's details, fetched by the "cid" extra of the launching intent. onCreate binds the
 * views and starts xiangqing, whose worker thread stores the parsed response in the xiangqing
 * field and posts 1 or -1 to handler. On 1 the main thread fills the text fields from
 * xiangqing.data and loads the first image URL with xUtils BitmapUtils. The buttons forward the
 * same cid to PingJiaActivity and CarTypeActivity, so whatever the intent carried, null included,
 * is passed on unchanged.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.braronor.app.R;
import com.braronor.app.model.CarXiangQing;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;

/**
 * 车辆详情: loads cardetail for the "cid" passed in the intent; 评价 opens the car's comments and
 * 预订 its services (or LoginActivity without a stored login).
 */
public class CarXiangQingActivity extends Activity implements View.OnClickListener {
	/**
	 * Null if the intent had no "cid" extra; it is used as it is in the request and in both
	 * outgoing intents.
	 */
	private String cid;
	private String serverUrl;
	private CarXiangQing xiangqing;
	private ImageView image;
	private TextView car_module, car_type, transmission, engine, fuel_type, car_age, yajin, price, car_desc;
	private Button pingjia, yuding;
	private TextView fanhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carxiangqing_activity);
		cid = getIntent().getStringExtra("cid");
		Log.i("CarXiangQing", "cid=" + cid);
		init();
		xiangqing(cid);
	}

	public void init() {
		image = (ImageView) findViewById(R.id.xiangqing_image);
		car_module = (TextView) findViewById(R.id.xiangqing_car_module);
		car_type = (TextView) findViewById(R.id.xiangqing_car_type);
		transmission = (TextView) findViewById(R.id.xiangqing_transmission);
		engine = (TextView) findViewById(R.id.xiangqing_engine);
		fuel_type = (TextView) findViewById(R.id.xiangqing_fuel_type);
		car_age = (TextView) findViewById(R.id.xiangqing_car_age);
		yajin = (TextView) findViewById(R.id.xiangqing_yajin);
		price = (TextView) findViewById(R.id.xiangqing_price);
		car_desc = (TextView) findViewById(R.id.xiangqing_car_desc);
		pingjia = (Button) findViewById(R.id.xiangqing_pingjia);
		yuding = (Button) findViewById(R.id.xiangqing_yuding);
		fanhui = (TextView) findViewById(R.id.xiangqing_fanhui);
		pingjia.setOnClickListener(this);
		yuding.setOnClickListener(this);
		fanhui.setOnClickListener(this);
	}

	/** GET serverUrl + "cardetail?cid=..", shown through handler (1 success, -1 failure). */
	public void xiangqing(final String cid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Reassigned from the resource on each call, so the path and query are
					// appended to the base URL only once.
					serverUrl = getResources().getString(R.string.serverUrl);
					URLParam urlParam = new URLParam(null);
					urlParam.addParam("cid", cid);
					serverUrl += "cardetail" + urlParam.getParams();
					Log.i("CarXiangQing", "serverUrl=" + serverUrl);
					byte[] data = HttpUtil.httpGet(serverUrl);
					String json = new String(data);
					Log.i("CarXiangQing", "json=" + json);
					xiangqing = new Gson().fromJson(json, CarXiangQing.class);
					// A status other than "1" and any exception in the try, such as an unparsable
					// body, both lead to the same -1 toast.
					handler.sendEmptyMessage("1".equals(xiangqing.status) ? 1 : -1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reached only after the worker assigned xiangqing and saw status "1", because
				// message 1 is sent only in that case.
				CarXiangQing.CarDataItem car = xiangqing.data;
				car_module.setText(car.car_module);
				car_type.setText(car.car_type);
				// Any transmission value other than "2", null included, is shown as 自动挡.
				transmission.setText("2".equals(car.transmission) ? "手动挡" : "自动挡");
				engine.setText(car.engine);
				fuel_type.setText(car.fuel_type);
				// Units are added by concatenation: car_age "3" shows 3年, and price "200" shows
				// ￥200/天.
				car_age.setText(car.car_age + "年");
				yajin.setText("￥" + car.yajin);
				price.setText("￥" + car.price + "/天");
				car_desc.setText(car.car_desc);
				// Only the first URL of the image list is displayed; an empty or missing list
				// leaves the layout's own image in place.
				if (car.img != null && car.img.size() > 0) {
					BitmapUtils bitmapUtils = new BitmapUtils(CarXiangQingActivity.this);
					bitmapUtils.display(image, car.img.get(0), new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View view, String url, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom loadFrom) {
							image.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(View view, String url, Drawable drawable) {
							// A failed load is only logged with its URL; the ImageView keeps what
							// it already showed.
							Log.i("CarXiangQing", "图片加载失败 " + url);
						}
					});
				}
				break;
			case -1:
				Toast.makeText(CarXiangQingActivity.this, "获取车辆详情失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiangqing_fanhui:
			finish();
			break;
		case R.id.xiangqing_pingjia:
			Intent pj = new Intent(this, PingJiaActivity.class);
			pj.putExtra("cid", cid);
			startActivity(pj);
			break;
		case R.id.xiangqing_yuding:
			// As on the "my" page: without a stored name and password the user logs in first.
			SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			// Both "name" and "mima" must be non-empty to count as logged in; LoginActivity writes
			// the two together after a successful login.
			if ("".equals(sp.getString("name", "")) || "".equals(sp.getString("mima", ""))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				// The car id goes along as the "cid" extra, just as it does for the comments page.
				Intent yd = new Intent(this, CarTypeActivity.class);
				yd.putExtra("cid", cid);
				startActivity(yd);
			}
			break;
		}
	}
}
