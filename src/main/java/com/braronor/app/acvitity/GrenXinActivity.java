/*
 * Shows the signed-in user's profile screen. It reads uid, avatar URL and approval flag from the
 * "userInfo" preferences, fetches name and phone on a worker thread, and posts message 1 so the
 * handler fills the labels on the UI thread. Tapping the avatar row opens a bottom popup whose
 * album button starts an image picker; onActivityResult decodes the picked image, shows it,
 * Base64-encodes it as JPEG and passes it to upAvatar, which stores the returned avatar URL back
 * into the same preferences. On start the stored avatar URL is loaded through BitmapUtils and also
 * written to a fixed JPEG file on external storage.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.RequestParams;
import com.braronor.app.R;
import com.braronor.app.model.Personnews;
import com.braronor.app.model.UpAvatar;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.CommonUtil;
import com.braronor.app.until.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class GrenXinActivity extends Activity implements OnClickListener {
	private Button fanhui;
	// 修改密码
	private RelativeLayout update_password;
	// 实名认证
	private RelativeLayout upav;
	// 个人信息
	// 账户名
	private TextView zhanghuming, username_tv;
	// 头像
	private ImageView touxiang;
	// 切换图片按钮
	private RelativeLayout toggleImageView;
	// 退出账号
	private Button tuichu;
	private String picPath = null;
	/**
	 * Evaluated once when the class loads; downloadImage creates this directory on demand before
	 * writing into it.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/image/";
	/**
	 * Static, so every instance shares it. Each request builds its own serverUrl in its thread.
	 */
	private static String uid;
	// 实名信息
	private String phone, name, status;
	/**
	 * Avatar URL read from preferences in onCreate; image() loads nothing when it is null or
	 * empty, and a successful upload updates the preference but not this field.
	 */
	private String img;
	/**
	 * Reassigned from a fresh edit() at each place that writes preferences, including from the
	 * upload worker thread.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	private DisplayMetrics dm;
	/**
	 * Built lazily by the first showPopupWindow call and reused afterwards; the cancel button and
	 * a successful image pick dismiss it.
	 */
	private PopupWindow popWindow;
	// 按钮，图库，拍照按钮
	private Button xiangce, quxiao, paizhao;
	// 审核
	private TextView upav_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personnews);
		// uid and status must be read before initdata starts its thread and before the handler
		// reads status.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		uid = sp.getString("uid", "");
		img = sp.getString("avatar", "");
		status = sp.getString("approve", "");
		Log.i("geren", "img=" + img);
		// init runs first because the handler and the image load callback write into the views it
		// looks up.
		init();
		initdata();
		image();
	}

	public void init() {
		fanhui = (Button) findViewById(R.id.geren_fanhui);
		//修改密码
		update_password = (RelativeLayout) findViewById(R.id.update_password);
		//实名认证
		upav = (RelativeLayout) findViewById(R.id.renzheng_rl);
		//账户名
		zhanghuming = (TextView) findViewById(R.id.zhanghuming_text);
		//切换照相或是相册
		toggleImageView = (RelativeLayout) findViewById(R.id.geren_touxiang);
		//头像
		touxiang = (ImageView) findViewById(R.id.touxiang_image);
		//退出账号
		tuichu = (Button) findViewById(R.id.tuichu_button);
		//审核
		upav_tv = (TextView) findViewById(R.id.geren_renzheng_tv);
		//账号姓名
		username_tv = (TextView) findViewById(R.id.geren_username_tv);

		fanhui.setOnClickListener(this);
		update_password.setOnClickListener(this);
		upav.setOnClickListener(this);
		toggleImageView.setOnClickListener(this);
		tuichu.setOnClickListener(this);

	}

	private void initdata() {
		// Network work runs off the UI thread; any exception, including a failed JSON parse, is
		// only printed, so the labels keep whatever the layout shows.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Obtained from the handler so the message is delivered to it on the main thread.
				Message message = handler.obtainMessage();
				String serverUrl = getResources().getString(R.string.serverUrl);
				URLParam urlParam = new URLParam(null);
				try {
					urlParam.addParam("uid", uid);
					Log.i("geren", "urlParam=" + urlParam);
					String params = urlParam.getParams();
					// The path "personnews" is appended straight to the configured base URL,
					// followed by the query text URLParam builds from uid.
					serverUrl += "personnews" + params;
					Log.i("geren", "serverUrl=" + serverUrl);
					byte[] per_data = HttpUtil.httpGet(serverUrl);
					Log.i("GeRenXX", "per_data=" + per_data);
					String GeRenXX_str2 = new String(per_data);
					Log.i("GeRenXX", "GeRenXX_str2=" + GeRenXX_str2);
					Gson gson = new Gson();
					Personnews GeRenXX_per = gson.fromJson(GeRenXX_str2, Personnews.class);
					Log.i("GeRenXX", "GeRenXX_per=" + GeRenXX_per);
					Log.i("GeRenXX", "GeRenXX_per.status=" + GeRenXX_per.status);
					// Success is the string "1"; any other status is only logged and no message is
					// sent.
					if ("1".equals(GeRenXX_per.status)) {
						Log.i("GeRenXX", "GeRenXX_per=连接服务器成功");
						Log.i("GeRenXX", "GeRenXX_per.length()=" + GeRenXX_per.data.toString().length());
						Log.i("GeRenXX", "GeRenXX_per=" + GeRenXX_per.data.img);
						Log.i("GeRenXX", "GeRenXX_per=" + GeRenXX_per.data.name);
						Log.i("GeRenXX", "GeRenXX_per=" + GeRenXX_per.data.phone);
						Log.i("GeRenXX", "GeRenXX_per=" + GeRenXX_per.data.status);
						// name and phone are stored in fields before sendMessage, so the handler
						// reads them after they are set; message 1 is sent only from this branch.
						if (GeRenXX_per.data.toString().length() > 0) {
							Log.i("GeRenXX", "GeRenXX_per=获取数据成功");
							name = GeRenXX_per.data.name;
							phone = GeRenXX_per.data.phone;
							message.what = 1;
							handler.sendMessage(message);
						} else {
							Log.i("GeRenXX", "GeRenXX_per=获取数据失败");
						}
					} else {
						Log.i("GeRenXX", "GeRenXX_per=连接服务器失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		// One listener serves both the activity's views and the popup's buttons, told apart by
		// view id.
		switch (v.getId()) {

		case R.id.geren_fanhui:
			// 会员
			Intent hy = new Intent(GrenXinActivity.this, MyActivity.class);
			startActivity(hy);
			break;
		case R.id.geren_touxiang:
			clickToggleBtn();
			break;
		// 实名认证
		case R.id.renzheng_rl:
			// status holds the label the handler writes; before message 1 arrives it still holds
			// the raw "approve" preference, so the comparison is against that value.
			if ("已认证".equals(status)) {
				Intent renzheng = new Intent(GrenXinActivity.this, SeeAuthenticationActivity.class);
				renzheng.putExtra("uid", uid);
				startActivity(renzheng);
			} else {
				Intent renzheng = new Intent(GrenXinActivity.this, AuthenticationActivity.class);
				startActivity(renzheng);
			}
			break;
		// 修改密码
		case R.id.update_password:
			Intent mima = new Intent(GrenXinActivity.this, UpdatePassword.class);
			startActivity(mima);
			break;
		// 退出
		case R.id.tuichu_button:
			// Clears name, password and uid but leaves avatar and approve in place, then opens
			// MyActivity and finishes this screen.
			SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
			editor = settings.edit();
			editor.putString("name", "");
			editor.putString("password", "");
			editor.putString("uid", "");
			editor.commit();
			Toast.makeText(GrenXinActivity.this, "已退出", 1000).show();
			Intent tuichu = new Intent(GrenXinActivity.this, MyActivity.class);
			startActivity(tuichu);
			finish();
			break;
		// 弹出框按钮
		case R.id.xiangce_button:
			// onActivityResult does not check request code 2; any RESULT_OK result is handled as
			// an image pick.
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 2);
			break;
		case R.id.quxiao_button:
			popWindow.dismiss();
			break;
		}
	}

	private void clickToggleBtn() {
		showPopupWindow(toggleImageView);
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper and
	 * handleMessage can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				username_tv.setText(name);
				// Turns the raw flag into a label, for example "1" becomes "已认证" and anything
				// else, including an empty string, becomes "未认证"; the field is overwritten with
				// the label.
				if ("1".equals(status)) {
					status = "已认证";
				} else {
					status = "未认证";
				}
				upav_tv.setText(status);
				// Keeps the first three and the characters from index 7 on, e.g. "12345678901"
				// becomes "123****8901".
				String qian = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
				zhanghuming.setText(qian);
				break;
			case -1:
				Toast.makeText(GrenXinActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void showPopupWindow(View parent) {
		// Built once; width is the screen width in pixels measured at creation, and later calls
		// reuse the same window and buttons.
		if (popWindow == null) {// 创建弹出窗口
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popUpView = layoutInflater.inflate(R.layout.item_headiamge_layout, null);
			xiangce = (Button) popUpView.findViewById(R.id.xiangce_button);
			quxiao = (Button) popUpView.findViewById(R.id.quxiao_button);
			xiangce.setOnClickListener(this);
			quxiao.setOnClickListener(this);
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 获得屏幕宽度
			popWindow = new PopupWindow(popUpView, dm.widthPixels, LayoutParams.WRAP_CONTENT);
		}
		// 使其聚集
		popWindow.setFocusable(true);
		// 设置允许在外点击消失
		popWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchored to the bottom of the window that holds parent; the listeners below are set
		// again on every show.
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		popWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("upav", "requestCode = " + requestCode);
		Log.e("upav", "resultCode = " + resultCode);
		Log.e("upav", "data = " + data);
		// Only RESULT_OK is handled; a cancelled pick goes straight to super.
		if (resultCode == RESULT_OK) {
			// 读取相册缩放图片
			Uri uri = data.getData();
			Log.e("upav", "uri = " + uri);
			try {
				String[] pojo = { MediaStore.Images.Media.DATA };
				// Resolves the URI to a file path through the DATA column; a null cursor or any
				// exception, such as a missing column, ends in alert().
				Cursor cursor = managedQuery(uri, pojo, null, null, null); // 获得cursor游标
				if (cursor != null) {
					ContentResolver cr = this.getContentResolver();
					int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					picPath = path;
					Log.e("upav", "picPath = " + picPath);
					/**
					 * 通过URI为原图Bitamp设置背景
					 */

					InputStream in = cr.openInputStream(uri);
					// The image is decoded at full size from the content stream, not from picPath.
					Bitmap bitmap = BitmapFactory.decodeStream(in); // 读取相册图片
					in.close();
					touxiang.setImageBitmap(bitmap); // 放在前面表示的是头像
					String touxiangs = setPicToView(bitmap);
					// Calls setPicToView a second time only to build the log text.
					Log.e("upav", " Bitmap2StrByBase64(bitmap) = " + setPicToView(bitmap));
					Log.e("upav", "touxiangs = " + touxiangs);
					// The upload thread starts before the popup closes; popWindow exists here
					// because the picker was started from its button.
					upAvatar(touxiangs);
					popWindow.dismiss();
				} else {
					alert();
				}
			} catch (Exception e) {
				alert();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void upAvatar(final String touxiangs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker a message queue so the Toasts below can be created on it.
				Looper.prepare();
				RequestParams para = new RequestParams(); // url参数配置
				String serverUrl = getResources().getString(R.string.serverUrl);
				serverUrl += "upAvatar";
				// Sent as form fields: uid and the Base64 JPEG text, encoded as UTF-8.
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("avatar", touxiangs);
				try {
					Log.d("upav", "在Activity-upav_params=" + params);
					String data2 = HttpUtil.submitPostData(serverUrl, params, "UTF-8");
					Log.i("upav", "upav_data2=" + data2);
					String upav_json = new String(data2);
					Log.i("upav", "upav_json=" + upav_json);
					Gson gson = new Gson();
					UpAvatar zhuce_upav = gson.fromJson(upav_json, UpAvatar.class);
					Log.i("upav", "zhuce_upav=" + zhuce_upav);
					Log.i("upav", "upav_status=" + zhuce_upav.status);
					Log.i("upav", "upav_msg=" + zhuce_upav.msg);
					Log.i("upav", "upav_data=" + zhuce_upav.data);
					// On "1" the avatar URL from the response replaces the stored one, so the next
					// onCreate loads it through image().
					if ("1".equals(zhuce_upav.status)) {
						Toast.makeText(GrenXinActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
						Log.i("upav", "图片地址=" + zhuce_upav.data.avatar);
						SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
						editor = settings.edit();
						editor.putString("avatar", zhuce_upav.data.avatar);
						editor.commit();
					} else {
						Toast.makeText(GrenXinActivity.this, "与服务器连接异常", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Called before loop() because loop() does not return until this looper is quit.
				CommonUtil.quitLooperLater();
				Looper.loop();// 进入loop中的消息循环，4秒后退出
			}
		}).start();

	}

	/**
	 * Confirming the dialog resets picPath so no earlier path remains.
	 */
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						picPath = null;
					}
				}).create();
		dialog.show();
	}

	// 方法二：str提交服务器
	public String Bitmap2StrByBase64(Bitmap bit) {
		// Encodes at JPEG quality 40; NO_WRAP keeps the Base64 text on one line.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * Returns "" when the bitmap is null, for instance when decodeStream could not read the
	 * stream; quality 10 keeps the posted text small.
	 */
	public String setPicToView(Bitmap picdata) {
		String str = "";
		if (picdata != null) { // 此处为上传头像
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			picdata.compress(Bitmap.CompressFormat.JPEG, 10, stream);
			byte[] datas = stream.toByteArray();
			// 这是never wrap
			str = Base64.encodeToString(datas, Base64.NO_WRAP);
			Log.i("upav", "头像Base64--------！！！！！！str=" + str);
		}
		return str;
	}

	/**
	 * Blocking network call, so it cannot run on the main thread; failures after openConnection
	 * return null, while an IOException from openConnection itself is thrown.
	 */
	public static Bitmap GetServerBitmap(URL url) throws IOException {
		Bitmap bitmap = null;
		URLConnection conn = url.openConnection();
		try {
			conn.connect();
			InputStream is = conn.getInputStream();
			// 将InputStream转换成Bitmap
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭InputStream
			is.close();
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	// 联系人头像
	private void image() {
		// Skipped when no avatar URL is stored.
		if (img != null && !"".equals(img)) {
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			// BitmapUtils loads asynchronously; on success the callback shows the bitmap and saves
			// a copy, on failure it only logs.
			bitmapUtils.display(touxiang, img, new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					touxiang.setImageBitmap(bitmap);
					downloadImage(bitmap);
				}

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					Log.i("upav", "图片内部错误=图片内部错误");
				}

			});
		}
	}

	/**
	 * Writes to the same file name each time, replacing the earlier copy; a mkdirs failure or
	 * write error is only printed.
	 */
	private void downloadImage(Bitmap bitmap) {
		File f = new File(ALBUM_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
		File file = new File(ALBUM_PATH, "ffffffff.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
