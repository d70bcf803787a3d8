/*
 * Shows one vehicle's details. init reads the cid2 id from the userInfo preferences and finds the
 * views, then addxiangqing fetches vehicleDetail on a worker thread and parses the reply with
 * Gson. The worker copies the plate, model, transmission, price and image URLs into fields and
 * sends message 1 to handler, which fills the text views and starts a BitmapUtils load for each
 * image view. Those fields are the only hand-off between the two threads, so all of them are
 * written before sendMessage. Each successful image load also goes through downloadImage, which
 * writes the bitmap to a fixed file in the app's files directory.
 */
package com.braronor.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.braronor.app.R;
import com.braronor.app.model.CarXQ_XS;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

public class CarXiangqingFragment extends Fragment {
	View view;
	private String cid;
	private TextView chepai;
	private TextView xinghao;
	private TextView biansu;
	private RelativeLayout image_two;
	private TextView money;
	private Button fenxiang;
	private ImageView simage;
	private ImageView ximage;
	private ImageView jimage;
	private ImageView car1;
	private ImageView car2;
	private ImageView car3;
	private ImageView car4;
	private ImageView car5;
	private ImageView car6;
	private String serverUrl;
	private String chepais;
	private String xinghaos;
	private String biansus;
	private String moneys;
	private String simages;
	private String ximages;
	private String jimages;
	private SharedPreferences sp;

	/**
	 * img1 starts as "0" while img2 to img6 start as null. Slots the response does not fill keep
	 * these values and are still passed to display in handler.
	 */
	private String img1 = "0";
	private String img2;
	private String img3;
	private String img4;
	private String img5;
	private String img6;
	private int ing2 = 1;
	// app运行存放图片文件夹
	private static final String ALBUM_DIR = "image";

	Drawable drawable = null;
	private List<Map<String, Object>> listItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.carxiangqing_fragment, container,
				false);
		// image_two is looked up before init runs, so it is assigned even when cid2 is empty and
		// the other views are never found.
		image_two = (RelativeLayout) view.findViewById(R.id.image_two);
		init();
		return view;
	}

	private void init() {
		sp = getActivity().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		Log.i("CarXiangQing", "CarXiangQing_sp=" + sp);
		// An empty or missing cid2 skips both the view lookups and the request. handler then never
		// gets message 1, so the unassigned view fields are never dereferenced.
		cid = sp.getString("cid2", "");
		Log.i("CarXiangQing", "cid=" + cid);
		if (cid != null && !"".equals(cid)) {
			Log.i("CarXiangQing", "CarXiangQing_cid=" + cid);
			chepai = (TextView) view.findViewById(R.id.xiangqing_chepai);
			xinghao = (TextView) view.findViewById(R.id.xiangqing_xinghao);
			biansu = (TextView) view.findViewById(R.id.xiangqing_biansu);
			money = (TextView) view.findViewById(R.id.xiangqing_money);
			simage = (ImageView) view.findViewById(R.id.sfz_image);
			ximage = (ImageView) view.findViewById(R.id.xsz_image);
			jimage = (ImageView) view.findViewById(R.id.jqx_image);
			car1 = (ImageView) view.findViewById(R.id.car_1);
			car2 = (ImageView) view.findViewById(R.id.car_2);
			car3 = (ImageView) view.findViewById(R.id.car_3);
			car4 = (ImageView) view.findViewById(R.id.car_4);
			car5 = (ImageView) view.findViewById(R.id.car_5);
			car6 = (ImageView) view.findViewById(R.id.car_6);

			// The views must be assigned before the request starts, because handleMessage writes
			// to them as soon as message 1 arrives.
			addxiangqing(cid);

		}

	}

	/**
	 * The request runs on a new thread because HttpUtil.httpGet returns its bytes synchronously.
	 * Any exception on the way, such as a null body, a null data object or a null img list, is
	 * caught and printed, so no message is sent and the layout stays as inflated.
	 */
	public void addxiangqing(final String cid) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// serverUrl is reloaded from the resource on each call, so repeated calls do
					// not append a second "vehicleDetail" suffix.
					serverUrl = getResources().getString(R.string.serverUrl);
					// 请求网络服务器的参数封装
					URLParam urlParam = new URLParam(null);
					urlParam.addParam("cid", cid);
					Log.i("CarXiangQing", "CarXiangQing_urlParam=" + urlParam);
					String params = urlParam.getParams();
					// The final URL is the resource base, then "vehicleDetail", then whatever
					// getParams renders for the single cid parameter.
					serverUrl += "vehicleDetail" + params;
					Log.i("CarXiangQing", "CarXiangQing_serverUrl=" + serverUrl);
					// 请求数据
					byte[] data = HttpUtil.httpGet(serverUrl);
					Log.i("CarXiangQing", "CarXiangQing_data=" + data);
					// new String(byte[]) decodes with the platform default charset, which is UTF-8
					// on Android.
					String json = new String(data);
					Log.i("CarXiangQing", "CarXiangQing_json=" + json);
					Gson gson = new Gson();
					CarXQ_XS xiangqing = gson.fromJson(json, CarXQ_XS.class);
					Log.i("CarXiangQing", "CarXiangQing_zucar=" + xiangqing);
					// Only status "1" goes on to read data. Any other status is logged and nothing
					// is shown.
					if ("1".equals(xiangqing.status)) {
						Log.i("CarXiangQing", "CarXiangQing=连接服务器成功");
						Log.i("CarXiangQing", "CarXiangQing=" + xiangqing.data);
						Log.i("CarXiangQing",
								"xiangqing.data="
										+ xiangqing.data.toString().length());
						// The test is on the length of data's toString() result, not on any
						// particular field.
						if (xiangqing.data.toString().length() > 0) {
							Log.i("CarXiangQing", "CarXiangQing=获取数据成功");
							// The message is obtained here, but it is sent only after every field
							// below has been assigned. handleMessage therefore never reads a
							// half-filled set of fields.
							Message message = handler.obtainMessage();
							chepais = xiangqing.data.plate_no;
							Log.i("CarXiangQing", "chepais=" + chepais);
							biansus = xiangqing.data.transmission;
							Log.i("CarXiangQing", "biansus=" + biansus);
							xinghaos = xiangqing.data.car_module;
							Log.i("CarXiangQing", "xinghaos=" + xinghaos);
							moneys = xiangqing.data.price;
							Log.i("CarXiangQing", "moneys=" + moneys);
							simages = xiangqing.data.idenimg;
							Log.i("CarXiangQing", "simages=" + simages);
							ximages = xiangqing.data.dliceimg;
							Log.i("CarXiangQing", "ximages=" + ximages);
							jimages = xiangqing.data.jiaoqximg;
							Log.i("CarXiangQing", "jimages=" + jimages);
							// An empty image list leaves every slot at its initial value and the
							// details still show.
							int size = xiangqing.data.img.size();
							Log.i("图片组长度", "size=" + size);
							// Sizes 1 to 6 are copied, matching car1..car6; a list of seven or
							// more images fills all six slots with its first six.
							if (size == 1) {
								img1 = xiangqing.data.img.get(0);
							} else if (size == 2) {
								img1 = xiangqing.data.img.get(0);
								img2 = xiangqing.data.img.get(1);
							} else if (size == 3) {
								img1 = xiangqing.data.img.get(0);
								img2 = xiangqing.data.img.get(1);
								img3 = xiangqing.data.img.get(2);
							} else if (size == 4) {
								img1 = xiangqing.data.img.get(0);
								img2 = xiangqing.data.img.get(1);
								img3 = xiangqing.data.img.get(2);
								img4 = xiangqing.data.img.get(3);
							} else if (size == 5) {
								img1 = xiangqing.data.img.get(0);
								img2 = xiangqing.data.img.get(1);
								img3 = xiangqing.data.img.get(2);
								img4 = xiangqing.data.img.get(3);
								img5 = xiangqing.data.img.get(4);
							} else if (size >= 6) {
								img1 = xiangqing.data.img.get(0);
								img2 = xiangqing.data.img.get(1);
								img3 = xiangqing.data.img.get(2);
								img4 = xiangqing.data.img.get(3);
								img5 = xiangqing.data.img.get(4);
								img6 = xiangqing.data.img.get(5);
							}
							Log.i("CarXiangQing", "img1=" + img1);
							Log.i("CarXiangQing", "img2=" + img2);
							Log.i("CarXiangQing", "img3=" + img3);
							// what = 1 selects the branch in handleMessage that fills the views.
							// handler also has a -1 branch.
							message.what = 1;
							handler.sendMessage(message);
						} else {
							Log.i("CarXiangQing", "CarXiangQing=暂无数据");
						}

					} else {
						Log.i("CarXiangQing", "CarXiangQing=获取数据异常");
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}).start();
	}

	/**
	 * handleMessage runs on the handler's Looper rather than on the worker thread, so all view
	 * updates happen there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				chepai.setText(chepais);
				xinghao.setText(xinghaos);
				// Transmission "1" shows the automatic label. Any other value, including null,
				// shows the manual label.
				if ("1".equals(biansus)) {
					biansu.setText("自动挡");
				} else {
					biansu.setText("手动挡");
				}
				money.setText(moneys);
				// A single BitmapUtils instance is created per message and shared by all nine
				// image loads below.
				BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
				// simages and ximages are displayed only when longer than two characters; shorter
				// or missing (null) values leave those views untouched.
				if(simages != null && simages.length()>2){
					bitmapUtils.display(simage, simages,
							new BitmapLoadCallBack<View>() {
	
								@Override
								public void onLoadCompleted(View container,
										String uri, Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
	
									// The callback sets the bitmap and makes the view visible
									// itself. It then passes the same bitmap to downloadImage.
									simage.setImageBitmap(bitmap);
									simage.setVisibility(View.VISIBLE);
									downloadImage(bitmap);
	
								}
	
								@Override
								public void onLoadFailed(View container, String uri,
										Drawable drawable) {
									Log.e("图片未知错误", "图片未知错误图片未知错误");
	
								}
	
							});
				}
				if(ximages != null && ximages.length()>2){
					bitmapUtils.display(ximage, ximages,
							new BitmapLoadCallBack<View>() {
	
								@Override
								public void onLoadCompleted(View container,
										String uri, Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
	
									ximage.setImageBitmap(bitmap);
									ximage.setVisibility(View.VISIBLE);
									downloadImage(bitmap);
									
								}
	
								@Override
								public void onLoadFailed(View container, String uri,
										Drawable drawable) {
									Log.e("图片未知错误", "图片未知错误图片未知错误");
	
								}
	
							});
				}

				// The six car slots are passed to display without the length check used above, so
				// car1 receives "0" and the unfilled slots receive null when the list is short.
				bitmapUtils.display(car1, img1, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {

						car1.setImageBitmap(bitmap);
						car1.setVisibility(View.VISIBLE);
						downloadImage(bitmap);

					}

					

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						Log.e("图片未知错误", "图片未知错误图片未知错误");

					}

				});

				bitmapUtils.display(car2, img2, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {

						car2.setImageBitmap(bitmap);
						car2.setVisibility(View.VISIBLE);
						downloadImage(bitmap);

					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						Log.e("图片未知错误", "图片未知错误图片未知错误");

					}

				});

				bitmapUtils.display(car3, img3, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {

						car3.setImageBitmap(bitmap);
						car3.setVisibility(View.VISIBLE);
						downloadImage(bitmap);
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						Log.e("图片未知错误", "图片未知错误图片未知错误");

					}

				});
				bitmapUtils.display(car4, img4, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {

						car4.setImageBitmap(bitmap);
						car4.setVisibility(View.VISIBLE);
						// car4's successful load is the only one that also makes image_two
						// visible. If car4 has no image, image_two stays as the layout set it.
						image_two.setVisibility(View.VISIBLE);
						downloadImage(bitmap);

					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						Log.e("图片未知错误", "图片未知错误图片未知错误");

					}

				});
				bitmapUtils.display(car5, img5, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {

						car5.setImageBitmap(bitmap);
						car5.setVisibility(View.VISIBLE);
						downloadImage(bitmap);

					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						Log.e("图片未知错误", "图片未知错误图片未知错误");

					}

				});
				bitmapUtils.display(car6, img6, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						car6.setImageBitmap(bitmap);
						car6.setVisibility(View.VISIBLE);
						downloadImage(bitmap);
						
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						Log.e("图片未知错误", "图片未知错误图片未知错误");

					}

				});
				// jimages is displayed without the null or length check applied to simages and
				// ximages.
				bitmapUtils.display(jimage, jimages,
						new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(View container,
									String uri, Bitmap bitmap,
									BitmapDisplayConfig config,
									BitmapLoadFrom from) {

								jimage.setImageBitmap(bitmap);
								jimage.setVisibility(View.VISIBLE);
								downloadImage(bitmap);
								
							}

							@Override
							public void onLoadFailed(View container, String uri,
									Drawable drawable) {
								Log.e("图片未知错误", "图片未知错误图片未知错误");

							}

						});

				break;

			// The -1 branch shows only a short error toast and touches no views.
			case -1:
				Toast.makeText(getActivity(), "未知错误", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};

	};
	

	/**
	 * Every call writes to the same file, image/aaa.jpg, in the internal files directory. Each
	 * completed load therefore replaces the previous one, and only the last bitmap to finish
	 * remains. The early return covers callbacks that arrive after the fragment is no longer
	 * attached, when getActivity() is null.
	 */
	private void downloadImage(Bitmap bitmap) {
		if (getActivity() == null) {
			return;
		}
		File appDir = new File(getActivity().getFilesDir(), ALBUM_DIR);
		if (!appDir.exists()) {
			// mkdirs also creates any missing parent directories, so the first call sets up the
			// image folder.
			appDir.mkdirs();
		}
		File file = new File(appDir, "aaa.jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// JPEG quality 100 keeps the highest quality setting, whatever format the bitmap was
			// loaded from.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
