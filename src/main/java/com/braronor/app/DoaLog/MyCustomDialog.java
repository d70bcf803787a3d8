/*
 * Lets the user rate the item identified by cid with one to five stars and a text comment, then
 * posts the rating to the server. Each star listener first resets all five stars through pingjia,
 * then lights the stars up to the one tapped and stores the score in fenshu. The confirm listener
 * checks that both text and score are set, otherwise showing a prompt through yanzheng. Valid
 * input is posted on a background thread, and the result goes back through the Handler, which
 * shows the toast and closes the dialog on the thread that created it.
 */
package com.braronor.app.DoaLog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.model.Commentar;
import com.braronor.app.until.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class MyCustomDialog extends Dialog {
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the dialog, which
	 * must have a Looper. what 1 shows the success toast and closes the dialog; what -1 shows the
	 * error toast and leaves it open so the user can retry.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getContext(), "评价成功", 1000).show();
				dismiss();
				break;
			case -1:
				Toast.makeText(getContext(), "未知错误", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};
	/**
	 * Read from the "userInfo" preferences; it is an empty string when no uid is stored, and is
	 * then posted as is.
	 */
	private String uid;
	TextView etName;
	Commentar commentar;
	private String cid;
	private ImageButton xing1, xing2, xing3, xing4, xing5;
	/**
	 * Stays null until a star is tapped, then holds "1" to "5"; the confirm check treats null or
	 * empty as no rating.
	 */
	private String fenshu;
	private String name;
	private EditText neirong;
	private SharedPreferences sp;
	private String serverUrl;

	/**
	 * Only stores cid and the listener; the views do not exist until onCreate runs, so the star
	 * and button fields are unusable before the dialog is shown.
	 */
	public MyCustomDialog(Context context, String cid,
			final OnCustomDialogListener customDialogListener) {

		super(context);
		this.cid = cid;
		this.customDialogListener = customDialogListener;
	}

	private OnCustomDialogListener customDialogListener;

	public interface OnCustomDialogListener {
		public void back(String data);
	}

	/**
	 * Inflates the layout, looks up the buttons and the edit field, and wires every listener, so
	 * all click handling depends on this running first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pinglun_layout);
		sp = this
				.getContext()
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		setTitle(name);

		Button clickBtn = (Button) findViewById(R.id.ping_queding);
		Button quxiao = (Button) findViewById(R.id.ping_quxiao);
		xing1 = (ImageButton) findViewById(R.id.xingxing1);
		xing2 = (ImageButton) findViewById(R.id.xingxing2);
		xing3 = (ImageButton) findViewById(R.id.xingxing3);
		xing4 = (ImageButton) findViewById(R.id.xingxing4);
		xing5 = (ImageButton) findViewById(R.id.xingxing5);
		neirong = (EditText) findViewById(R.id.pinglun_edit);

		clickBtn.setOnClickListener(clickListener);
		quxiao.setOnClickListener(quxiaoListener);
		xing1.setOnClickListener(xing1Listener);
		xing2.setOnClickListener(xing2Listener);
		xing3.setOnClickListener(xing3Listener);
		xing4.setOnClickListener(xing4Listener);
		xing5.setOnClickListener(xing5Listener);

		sp = this.getContext().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		Log.i("zhuce", "zhuce_sp=" + sp);
		uid = sp.getString("uid", "");
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Missing text or a missing star opens the prompt instead of posting anything.
			if ("".equals(neirong.getText().toString())
					|| neirong.getText().toString() == null
					|| "".equals(fenshu) || fenshu == null) {
				yanzheng();
			} else {
				new Thread(new Runnable() {
					public void run() {
						// Runs on the worker thread; the endpoint is the serverUrl resource with
						// "commentInfo" appended.
						serverUrl = getContext().getResources().getString(
								R.string.serverUrl);
						serverUrl = serverUrl + "commentInfo";
						// Taken before the try block so that the catch block can send the same
						// message with the error code.
						Message message = handler.obtainMessage();
						Log.i("Commentar", "Commentar_serverUrl=" + serverUrl);
						try {
							// The server receives four form fields: uid, cid, contents (the typed
							// text) and fraction (the star score).
							Map<String, String> params = new HashMap<String, String>();
							params.put("uid", uid);
							params.put("cid", cid);
							params.put("contents", neirong.getText()
									.toString());
							params.put("fraction", fenshu);
							Log.i("Commentar", "Commentar_params=" + params);

							byte[] data = HttpUtil.httpPost(serverUrl, params);
							// Decodes the reply with the platform default charset before Gson
							// parses it.
							String str2 = new String(data);
							Log.i("Commentar", "Commentar_str2=" + str2);

							Gson gson = new Gson();
							commentar = gson.fromJson(str2, Commentar.class);
							Log.i("Commentar", "Commentar_ye=" + commentar);
							Log.i("Commentar", "Commentar_ye.status="
									+ commentar.status);

							// Success needs status "1" and non-empty data; every other answer is
							// only logged and the dialog stays open.
							if ("1".equals(commentar.status)) {
								Log.i("rentorder", "rentorder_listItems="
										+ "服务器连接成功");
								Log.i("Commentar", "Commentar_ye.length()="
										+ commentar.data.length());
								Log.i("Commentar", "Commentar_ye="
										+ commentar.data);

								// Example: a reply with status "1" and data "ok" sets what to 1,
								// so the toast appears and the dialog closes; status "1" with
								// empty data is only logged.
								if (commentar.data.length() > 0) {
									Log.i("rentorder", "rentorder_listItems="
											+ "评价成功");
									message.what = 1;
									handler.sendMessage(message);
								} else {
									Log.i("rentorder", "rentorder_listItems="
											+ "评价失败");
								}
							} else {
								Log.i("rentorder", "rentorder_listItems="
										+ "服务器连接失败");
							}

						} catch (Exception e) {
							// Any failure, including an unparseable reply, shows the error toast.
							e.printStackTrace();
							message.what = -1;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
		}
	};

	/**
	 * Closes the dialog without posting, so the typed text and the chosen score are discarded.
	 */
	private View.OnClickListener quxiaoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * The prompt's OK button only closes the prompt; the rating dialog stays open with its input
	 * kept.
	 */
	private void yanzheng() {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(getContext()); // 提示对话框
		normalDia.setIcon(R.drawable.ic_launcher);
		normalDia.setTitle("提示");
		normalDia.setMessage("评价和评星不能为空");
		normalDia.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		normalDia.create().show();
	}

	private View.OnClickListener xing1Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing first matters when the user lowers a rating: tapping star 1 after star 5
			// would otherwise leave stars 2 to 5 lit while fenshu says "1".
			pingjia();
			xing1.setBackgroundResource(R.drawable.pingjia_true_02_07);
			fenshu = "1";
		}
	};

	private View.OnClickListener xing2Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pingjia();
			xing1.setBackgroundResource(R.drawable.pingjia_true_02_07);
			xing2.setBackgroundResource(R.drawable.pingjia_true_02_07);
			fenshu = "2";
		}
	};

	private View.OnClickListener xing3Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pingjia();
			xing1.setBackgroundResource(R.drawable.pingjia_true_02_07);
			xing2.setBackgroundResource(R.drawable.pingjia_true_02_07);
			xing3.setBackgroundResource(R.drawable.pingjia_true_02_07);
			fenshu = "3";
		}
	};

	private View.OnClickListener xing4Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pingjia();
			xing1.setBackgroundResource(R.drawable.pingjia_true_02_07);
			xing2.setBackgroundResource(R.drawable.pingjia_true_02_07);
			xing3.setBackgroundResource(R.drawable.pingjia_true_02_07);
			xing4.setBackgroundResource(R.drawable.pingjia_true_02_07);
			fenshu = "4";
		}
	};

	private View.OnClickListener xing5Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pingjia();
			xing1.setBackgroundResource(R.drawable.pingjia_true_02_07);
			xing2.setBackgroundResource(R.drawable.pingjia_true_02_07);
			xing3.setBackgroundResource(R.drawable.pingjia_true_02_07);
			xing4.setBackgroundResource(R.drawable.pingjia_true_02_07);
			xing5.setBackgroundResource(R.drawable.pingjia_true_02_07);
			fenshu = "5";
		}
	};

	/**
	 * Sets all five stars to the unselected image; each star listener calls this before lighting
	 * its own range.
	 */
	public void pingjia() {
		xing1.setBackgroundResource(R.drawable.pingjia_flse_07);
		xing2.setBackgroundResource(R.drawable.pingjia_flse_07);
		xing3.setBackgroundResource(R.drawable.pingjia_flse_07);
		xing4.setBackgroundResource(R.drawable.pingjia_flse_07);
		xing5.setBackgroundResource(R.drawable.pingjia_flse_07);
	}

}
