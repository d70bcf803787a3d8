/*
 * Collects a user's real-name verification details and two photos, then posts them to the server's
 * realapprove endpoint. onCreate reads the stored uid from the userInfo preferences. Each picture
 * chosen through the system picker comes back in onActivityResult, where it is shown and kept as
 * Base64 JPEG text in shenfz or jiasb. Pressing submit reads the five text fields and hands them,
 * with those two strings, to shangchuan, which sends the request on a new thread. When the reply
 * status is "1", the echoed record is saved to the Authentication preferences with approve set to
 * "2", and MyActivity is opened.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.model.RenZhengXinXi;
import com.braronor.app.until.CommonUtil;
import com.braronor.app.until.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthenticationActivity extends Activity implements View.OnClickListener {
	private Button fanhui;
	private Button baocun;
	/**
	 * Rebuilt on each submit from the serverUrl string resource plus the endpoint name. It is
	 * written from the worker thread.
	 */
	private String serverUrl;
	private EditText name, shenfenzhenghao, jiazhaodangan, jiazhaodate,chexing;
	/**
	 * Parsed server reply of the latest submit, assigned on the worker thread.
	 */
	RenZhengXinXi renzheng;
	private RelativeLayout shenfenzheng, xingshizheng;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String uid;
	/**
	 * Filled with one map of the echoed record on success; here it is only logged.
	 */
	private List<Map<String, Object>> listItems;

	private ImageView shenfenzheng_imageView, jiashizheng_imageView;
	/**
	 * Path of the last accepted picture; it is set back to null when the error dialog's button is
	 * pressed.
	 */
	private String picPath = null;
	/**
	 * Base64 JPEG text of the request-code-1 picture and of the request-code-2 picture. Each stays
	 * null until a jpg or png is picked for it, and is then passed to shangchuan as null.
	 */
	private String shenfz,jiasb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.renzheng);
		sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		Log.i("renzheng", "zhuce_sp=" + sp);
		// Empty string when no uid has been saved, in which case the submit sends an empty uid.
		uid = sp.getString("uid", "");
		init();
	}

	/**
	 * Binds the views and registers this activity as the click listener of both buttons and both
	 * picture rows. onClick tells them apart by view id.
	 */
	public void init() {
		fanhui = (Button) findViewById(R.id.renzheng_fanhui);
		baocun = (Button) findViewById(R.id.renzheng_denglu);
		shenfenzheng = (RelativeLayout) findViewById(R.id.see_xuanze_shenfenzheng);
		xingshizheng = (RelativeLayout) findViewById(R.id.xuanze_xingshizheng);
		name = (EditText) findViewById(R.id.renzheng_name);
		shenfenzhenghao = (EditText) findViewById(R.id.renzheng_shenfenzhenghao);
		jiazhaodangan = (EditText) findViewById(R.id.renzheng_jiazhaobianma);
		jiazhaodate = (EditText) findViewById(R.id.renzheng_jiazhaodate);
		chexing = (EditText) findViewById(R.id.renzheng_chexing);
		shenfenzheng_imageView = (ImageView) findViewById(R.id.shenfenzheng_image);
		jiashizheng_imageView = (ImageView) findViewById(R.id.xingshizheng_image);

		baocun.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		shenfenzheng.setOnClickListener(this);
		xingshizheng.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.renzheng_fanhui:
			this.finish();
			break;
		case R.id.renzheng_denglu:
			String realName = name.getText().toString();
			String identity = shenfenzhenghao.getText().toString();
			String dlicence = jiazhaodangan.getText().toString();
			String time = jiazhaodate.getText().toString();
			String type = chexing.getText().toString();
			// Either picture string is still null here if its picker never returned a jpg or png.
			shangchuan(uid, realName, identity, dlicence, time, type, shenfz,
					jiasb);
			break;
		case R.id.see_xuanze_shenfenzheng:
			// Request code 1 marks the identity-card row so that onActivityResult knows which
			// ImageView and field to fill; the other row uses 2.
			Intent intent1 = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent1.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent1.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */

			startActivityForResult(intent1, 1);
			break;
		case R.id.xuanze_xingshizheng:
			Intent intent2 = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent2.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent2.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */

			startActivityForResult(intent2, 2);
			break;
		default:
			break;
		}

	}

	// 认证信息上传

	public void shangchuan(final String uid, final String realName,
			final String identity, final String dlicence, final String time,
			final String type, final String shenfenzhengby,
			final String jiashizhengby) {
		// Everything after the request runs on this worker thread, including the toasts and the
		// start of MyActivity.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives the worker thread a message queue so Toast.makeText can be called on it;
				// the Looper.loop call at the end keeps the queue running so those toasts can
				// show.
				Looper.prepare(); // 设置对线程的这个操作
				serverUrl = getResources().getString(R.string.serverUrl);
				serverUrl = serverUrl + "realapprove";
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("realName", realName);
				params.put("identity", identity);
				params.put("dlicence", dlicence);
				params.put("time", time);
				params.put("type", type);
				params.put("identityImg", shenfenzhengby);
				params.put("dlicenceImg", jiashizhengby);
				try {
					Log.i("renzheng", "renzheng_params=" + params);
					String data = HttpUtil.submitPostData(serverUrl, params,
							"UTF-8");
					Log.i("renzheng", "renzheng_data=" + data);
					String json = new String(data);
					Log.i("renzheng", "renzheng_json=" + json);
					Gson gson = new Gson();
					// If the body parses to null, the field access below throws and the catch only
					// prints the stack trace, so the user sees no message.
					renzheng = gson.fromJson(json, RenZhengXinXi.class);
					Log.i("renzheng", "zhuce_renzheng=" + renzheng);
					Log.i("renzheng", "renzheng_zucar=" + renzheng.status);
					Log.i("renzheng", "renzheng_msg=" + renzheng.msg);
					Log.i("renzheng", "renzheng_data=" + renzheng.data);
					// Only status "1" counts as accepted; its data object echoes the record, which
					// is copied into the map and preferences below.
					if ("1".equals(renzheng.status)) {
						Toast.makeText(AuthenticationActivity.this, "提交认证成功", Toast.LENGTH_SHORT)
								.show();
						listItems = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();

						Log.i("renzheng", "renzheng_realName="
								+ renzheng.data.realName);
						Log.i("renzheng", "renzheng_identity="
								+ renzheng.data.identity);
						Log.i("renzheng", "renzheng_dlicence="
								+ renzheng.data.dlicence);
						Log.i("renzheng", "renzheng_time=" + renzheng.data.time);
						Log.i("renzheng", "renzheng_type=" + renzheng.data.type);
						Log.i("renzheng", "renzheng_identityImg="
								+ renzheng.data.identityImg);
						Log.i("renzheng", "renzheng_dlicenceImg="
								+ renzheng.data.dlicenceImg);

						map.put("realName", renzheng.data.realName);
						map.put("identity", renzheng.data.identity);
						map.put("dlicence", renzheng.data.dlicence);
						map.put("time", renzheng.data.time);
						map.put("type", renzheng.data.type);
						map.put("identityImg", renzheng.data.identityImg);
						map.put("dlicenceImg", renzheng.data.dlicenceImg);
						Log.i("rentorder", "rentorder_map=" + map);
						listItems.add(map);
						Log.i("rentorder", "rentorder_listItems="
								+ listItems);
						// The Authentication preferences hold the latest accepted record. commit
						// writes synchronously, so the values are stored before MyActivity starts.
						SharedPreferences settings = getSharedPreferences(
								"Authentication", Activity.MODE_PRIVATE);
						editor = settings.edit();
						Log.i("zhuce", "editor_uid=" + renzheng.data.realName);
						editor.putString("realName", renzheng.data.realName);
						editor.putString("identity", renzheng.data.identity);
						editor.putString("dlicence", renzheng.data.dlicence);
						editor.putString("time", renzheng.data.time);
						editor.putString("type", renzheng.data.type);
						editor.putString("identityImg", renzheng.data.identityImg);
						editor.putString("dlicenceImg", renzheng.data.dlicenceImg);
						editor.putString("approve", "2");
						editor.commit();
						Intent intent = new Intent(AuthenticationActivity.this,
								MyActivity.class);
						startActivity(intent);
						// Finishing removes this form from the back stack, so Back from MyActivity
						// does not return to it.
						AuthenticationActivity.this.finish();
					} else {
						Toast.makeText(AuthenticationActivity.this, "与服务器连接异常",
								1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Called before Looper.loop because loop does not return until the looper is quit.
				CommonUtil.quitLooperLater();
				Looper.loop();
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e("renzheng", "requestCode = " + requestCode);

		Log.e("renzheng", "resultCode = " + resultCode);
		Log.e("renzheng", "data = " + data);
		// A cancelled pick, or any other result code, leaves the pictures and fields unchanged.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Log.e("renzheng", "uri = " + uri);

			try {
				String[] pojo = { MediaStore.Images.Media.DATA };
				// The query turns the content Uri into a row whose DATA column holds the file
				// path. A null cursor gets the invalid-picture dialog.
				Cursor cursor = managedQuery(uri, pojo, null, null, null);
				if (cursor != null) {
					ContentResolver cr = this.getContentResolver();
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					// Only paths ending in jpg or png are taken. For example, /x/a.png passes,
					// while /x/a.jpeg and /x/a.gif get the dialog. A null path throws into the
					// catch, which shows the dialog too.
					String path = cursor.getString(colunm_index);
					/***
					 * 判断文件的后缀名，只有jpg或png格式的图片才处理
					 */
					if (path.endsWith("jpg") || path.endsWith("png")) {
						picPath = path;
						Log.e("renzheng", "picPath = " + picPath);
						// The bitmap is decoded from the Uri's stream, not from the path.
						InputStream in = cr.openInputStream(uri);
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						// 将Bitmap设定到ImageView
						if (requestCode == 1) {
							shenfenzheng_imageView.setImageBitmap(bitmap);
							shenfz = Bitmap2StrByBase64(bitmap);
							Log.e("renzheng", "shenfz = " + shenfz);
						} else if (requestCode == 2) {
							jiashizheng_imageView.setImageBitmap(bitmap);
							jiasb = Bitmap2StrByBase64(bitmap);
							Log.e("renzheng", "shenfz = " + shenfz);
						}
					} else {
						alert();
					}
				} else {

					alert();
				}
			} catch (Exception e) {
				// Any failure in the query, decode or encode shows the same dialog and leaves
				// earlier picture strings as they were.
				alert();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a one-button dialog whose button clears picPath. shenfz and jiasb keep any picture
	 * accepted earlier.
	 */
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						picPath = null;
					}
				}).create();
		dialog.show();
	}

	/**
	 * Compresses at JPEG quality 40 of 100, which gives fewer bytes than a higher setting.
	 * Base64.DEFAULT then inserts a line break after every 76 output characters.
	 */
	public String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

}
