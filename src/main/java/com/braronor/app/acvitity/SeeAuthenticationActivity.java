/*
 * Shows a user's identity verification record for the uid passed in the intent. initdata fetches
 * seeapprove on a worker thread and keeps the parsed response in see. It then posts to the UI
 * thread with runOnUiThread, which fills the five text fields and loads both document photos
 * through image, or shows the server's msg when status is not "1". Exceptions on the worker are
 * only printed, so after a failure the screen keeps its layout defaults.
 */
package com.braronor.app.acvitity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.braronor.app.model.SeeAuthentication;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;

/*
 * 查看实名认证信息
 */
public class SeeAuthenticationActivity extends Activity implements View.OnClickListener {
	private Button fanhui;
	private TextView name, identity, dlicence, time, type;
	private ImageView identityImg, dlicenceImg;
	private String serverUrl;
	/**
	 * Taken from the intent extra, not from the preferences, so the caller decides whose record is
	 * shown.
	 */
	private String uid;
	SeeAuthentication see;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.seeauthentication_activity);
		uid = getIntent().getStringExtra("uid");
		init();
		initdata();
	}

	public void init() {
		fanhui = (Button) findViewById(R.id.see_fanhui);
		name = (TextView) findViewById(R.id.see_name);
		identity = (TextView) findViewById(R.id.see_identity);
		dlicence = (TextView) findViewById(R.id.see_dlicence);
		time = (TextView) findViewById(R.id.see_time);
		type = (TextView) findViewById(R.id.see_type);
		identityImg = (ImageView) findViewById(R.id.see_identity_img);
		dlicenceImg = (ImageView) findViewById(R.id.see_dlicence_img);
		fanhui.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.see_fanhui:
			finish();
			break;
		}
	}

	private void initdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				serverUrl = getResources().getString(R.string.serverUrl);
				URLParam urlParam = new URLParam(null);
				try {
					urlParam.addParam("uid", uid);
					// serverUrl is reassigned from the resource just before, so the path and query
					// are appended once.
					serverUrl += "seeapprove" + urlParam.getParams();
					Log.i("see", "serverUrl=" + serverUrl);
					byte[] data = HttpUtil.httpGet(serverUrl);
					String json = new String(data);
					Log.i("see", "see_json=" + json);
					Gson gson = new Gson();
					see = gson.fromJson(json, SeeAuthentication.class);
					// Views may only be changed on the main thread, so parsing stays on the worker
					// and only the view updates are posted.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if ("1".equals(see.status)) {
								name.setText(see.data.realName);
								identity.setText(see.data.identity);
								dlicence.setText(see.data.dlicence);
								time.setText(see.data.time);
								type.setText(see.data.type);
								image(identityImg, see.data.identityImg);
								image(dlicenceImg, see.data.dlicenceImg);
							} else {
								// The toast shows the server's own msg text.
								Toast.makeText(SeeAuthenticationActivity.this, see.msg, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					// No toast is shown here; a network or parsing failure leaves the fields empty
					// without notice.
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 证件照片
	private void image(final ImageView view, String img) {
		// A null or empty URL is skipped, and that ImageView stays as it is.
		if (img != null && !"".equals(img)) {
			// A new BitmapUtils is created per call, so the two photos are loaded by separate
			// instances.
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(view, img, new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					view.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					// A failure is only logged; the view keeps its current drawable.
					Log.i("see", "onLoadFailed=图片内部错误");
				}
			});
		}
	}
}
