/*
 * Shows the account page: it reads the saved user record from the "userInfo" preferences and
 * treats the user as signed in when a stored name and password are both present. It then wires the
 * four account rows to match. When signed in, each row opens its own screen carrying the stored
 * uid; otherwise every row sends the user to the login screen. A bottom tab bar switches screens,
 * and a call entry opens the dialer after a confirm dialog. A saved avatar URL is loaded into the
 * header image and cached as a JPEG on external storage.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.braronor.app.R;
import com.braronor.app.adapter.MyAdapter;
import com.braronor.app.model.User;
import com.braronor.app.until.CommonUtil;
import com.braronor.app.web.YingDiWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class MyActivity extends Activity implements View.OnClickListener {
	private LinearLayout zhuce_ll, denglu_ll;
	private LinearLayout ll_weixin, ll_friend, ll_contact, ll_setting;
	private RelativeLayout zuchedingdan, yinhangkaguanli, zhanghuyue,
			gerenxinxi;
	private String img;
	public User user;
	private EditText zhanghao, mima;
	View view;
	CommonUtil commonUtil;
	private String serverUrl;
	private MyAdapter Adapter;
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	private ImageView touxiang;
	/**
	 * Built once when the class loads, from the external storage root plus "/image/";
	 * downloadImage creates the folder when needed and always writes the same file name inside it.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/image/";
	/**
	 * Sign-in flag read by login(): 1 means a stored name and password were both found, 0 (the
	 * default) means not. Only onCreate sets it, so it reflects the preferences as they were when
	 * this screen was created.
	 */
	private int login = 0;
	Map<String, Object> map;
	ZhuCeActivity zhuce;
	/**
	 * Static, so the row listeners put into their intents the uid loaded most recently by any
	 * instance of this screen.
	 */
	private static String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_pager);
		// init() must run first, because image() and login() below use the views it looks up.
		init();
		// 记录用户信息
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Log.i("zhuce", "zhuce_sp=" + sp);
		// 获取图片路径
		img = sp.getString("avatar", "");
		if (img != null && !"".equals(img)) {
			Log.i("Login", "--------Login_img---------" + img);
			image();
		}
		// 获取手机信息
		String phone = sp.getString("mobile", "");
		if (phone != null && !"".equals(phone)) {
			String my_phone = phone.substring(0, 3) + "****"
					+ phone.substring(7, phone.length());
		}
		// 获取登入名字和密码
		String name = sp.getString("name", "");
		String password = sp.getString("mima", "");
		uid = sp.getString("uid", "");
		Log.i("Login", "--------Login_name---00000000000------" + name);
		Log.i("Login", "--------Login_password---------" + name);
		// Both values must be non-empty; a saved name with an empty password leaves login at 0.
		if (name != null && password != null && !"".equals(name)
				&& !"".equals(password)) {
			Log.i("zhuce", "name=" + name);
			login = 1;
			Log.i("zhuce", " 如果不是第一次登陆 login=" + login);
		}
		// Runs once per creation, after the flag is final, so the listeners it installs stay fixed
		// until the screen is recreated.
		login();

	}

	// 初始化控件
	private void init() {
		gerenxinxi = (RelativeLayout) findViewById(R.id.gerenxinxi);
		zuchedingdan = (RelativeLayout) findViewById(R.id.zuchedingdan_ll);
		yinhangkaguanli = (RelativeLayout) findViewById(R.id.yinhangkaguanli);
		zhanghuyue = (RelativeLayout) findViewById(R.id.zhanghuyue);
		ll_weixin = (LinearLayout) findViewById(R.id.rb_news_center);
		ll_friend = (LinearLayout) findViewById(R.id.rb_smart_service);
		ll_contact = (LinearLayout) findViewById(R.id.rb_gov_affairs);
		ll_setting = (LinearLayout) findViewById(R.id.rb_setting);
		zhuce_ll = (LinearLayout) findViewById(R.id.my_zhuce_ll);
		denglu_ll = (LinearLayout) findViewById(R.id.my_login_ll);
		touxiang = (ImageView) findViewById(R.id.my_tou_img);
		ll_weixin.setOnClickListener(this);
		ll_friend.setOnClickListener(this);
		ll_contact.setOnClickListener(this);
		ll_setting.setOnClickListener(this);
		zhuce_ll.setOnClickListener(this);
		denglu_ll.setOnClickListener(this);

	}

	/**
	 * Installs click listeners on the four account rows according to the flag at call time. With
	 * 1, the register and login entries are hidden, the avatar is shown, and each row starts its
	 * own screen carrying uid. The order row uses the extra key "uid" while the other three use
	 * "userid", so receiving screens must read those exact keys. With 0, all four rows open
	 * LoginActivity and visibility stays as the layout sets it. Any other value installs nothing.
	 */
	public void login() {
		Log.i("zhuce", "login()=" + login);

		if (login == 1) {
			zhuce_ll.setVisibility(LinearLayout.GONE);
			denglu_ll.setVisibility(LinearLayout.GONE);
			touxiang.setVisibility(LinearLayout.VISIBLE);
			zuchedingdan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("zhuce", "true=true");
					Log.i("zhuce", "login=" + login);
					Intent intent = new Intent();
					intent.putExtra("uid", uid);
					Log.i("dingdan_button", "uid" + "=" + uid);
					intent.setClass(getApplicationContext(),
							ZuCarDingActivity.class);
					startActivity(intent);
				}
			});
			yinhangkaguanli.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {

					Log.i("zhuce", "true=true");
					Log.i("zhuce", "login=" + login);
					Intent intent = new Intent(getApplicationContext(),
							BankCardActivity.class);
					intent.putExtra("userid", uid);
					Log.i("bankcard_button", "uid" + "=" + uid);
					startActivity(intent);
				}
			});

			gerenxinxi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("zhuce", "true=true");
					Log.i("zhuce", "login=" + login);
					Intent intent = new Intent();
					intent.putExtra("userid", uid);
					Log.i("bankcard_button", "uid" + "=" + uid);
					intent.setClass(getApplicationContext(),
							GrenXinActivity.class);
					startActivity(intent);
				}
			});
			zhanghuyue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("zhuce", "true=true");
					Log.i("zhuce", "login=" + login);
					Intent intent = new Intent(getApplicationContext(),
							ZhangHuey_Activity.class);
					intent.putExtra("userid", uid);
					Log.i("bankcard_button", "uid" + "=" + uid);
					startActivity(intent);
				}
			});
		} else if (login == 0) {

			zuchedingdan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("zhuce", "false=false");
					Log.i("zhuce", "login=" + login);
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				}
			});
			yinhangkaguanli.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("zhuce", "false=false");
					Log.i("zhuce", "login=" + login);
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				}
			});
			gerenxinxi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("zhuce", "false=false");
					Log.i("zhuce", "login=" + login);
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				}
			});
			zhanghuyue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("zhuce", "false=false");
					Log.i("zhuce", "login=" + login);
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				}
			});

		}

	}

	// 设置点击事件
	@Override
	public void onClick(View view) {
		// Tabs leading to MainActivity, a fresh copy of this screen, registration or login finish
		// this one so it is not left on the back stack. The web tab and the call dialog keep it
		// open. Restarting MyActivity through rb_setting re-reads the preferences.
		switch (view.getId()) {

		case R.id.rb_news_center:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.rb_smart_service:
			Intent ff = new Intent(this, YingDiWeb.class);
			startActivity(ff);
			break;
		case R.id.rb_gov_affairs:// 拨打电话
			phone();
			break;
		case R.id.rb_setting:
			Intent inten = new Intent(this, MyActivity.class);
			startActivity(inten);
			finish();
			break;
		case R.id.my_zhuce_ll:
			Intent zhuce = new Intent(this, ZhuCeActivity.class);
			startActivity(zhuce);
			finish();
			break;
		case R.id.my_login_ll:
			Intent login = new Intent(this, LoginActivity.class);
			startActivity(login);
			finish();
			break;
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
	 * call. The cancel button needs no action because the dialog dismisses itself when either
	 * button is pressed.
	 */
	private void phone() {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setIcon(R.drawable.sy_25_30);
		normalDia.setTitle("提示");
		normalDia.setMessage("拨打010-00000000？");
		normalDia.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 意图对象：动作+数据
						Uri uri = Uri.parse("tel:010-00000000");
						// 隐式意图
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
					}
				});
		normalDia.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		normalDia.create().show();
	}

	/**
	 * BitmapUtils fetches the URL asynchronously and calls back when done. A successful load is
	 * shown and then saved locally; a failure is only logged, leaving the image view as the layout
	 * set it.
	 */
	private void image() {
		if (img != null && !"".equals(img)) {
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(touxiang, img, new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {

					touxiang.setImageBitmap(bitmap);
					downloadImage(bitmap);
				}

				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {
					Log.i("My", "onLoadFailed=图片内部错误");
				}
			});
		}
	}

	/**
	 * Writes a JPEG at quality 100 to ALBUM_PATH/touxiang.jpg, replacing any earlier file, so each
	 * successful avatar load refreshes the same copy. Any I/O error is printed and ignored, and
	 * the screen carries on without a saved copy.
	 */
	private void downloadImage(Bitmap bitmap) {
		File dir = new File(ALBUM_PATH);
		if (!dir.exists()) {
			dir.mkdirs();

		}

		File file = new File(ALBUM_PATH, "touxiang.jpg");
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
