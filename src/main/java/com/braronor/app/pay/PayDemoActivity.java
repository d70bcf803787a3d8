/*
 * Reads the order total from the "userInfo" preferences and shows it with a yuan sign. The pay
 * button hands that total to PayService.pay on a new thread. The boolean returned is shown back on
 * the UI thread as the result text and as a toast. The back button only finishes the screen.
 */
package com.braronor.app.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braronor.app.R;

import billing.PayService;

/**
 * Pays the total stored under "zongjine" through the payment service and shows the outcome.
 */
public class PayDemoActivity extends Activity implements View.OnClickListener {
	private TextView money_tv, result_tv;
	private Button pay_button;
	private String zongjine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_activity);
		init();
	}

	private void init() {
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// An absent total gives "", which is shown as a bare "￥" and passed to the pay call
		// unchanged.
		zongjine = sp.getString("zongjine", "");
		money_tv = (TextView) findViewById(R.id.pay_money);
		result_tv = (TextView) findViewById(R.id.pay_result);
		pay_button = (Button) findViewById(R.id.pay_button);
		money_tv.setText("￥" + zongjine);
		pay_button.setOnClickListener(this);
		findViewById(R.id.pay_fanhui).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_fanhui:
			finish();
			break;
		case R.id.pay_button:
			// The pay call runs off the main thread so it cannot block the UI, which is why the
			// view updates must go back through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean paid = PayService.pay(zongjine);
					Log.i("pay", "pay " + zongjine + " paid=" + paid);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String text = paid ? "支付成功" : "支付未完成";
							result_tv.setText(text);
							Toast.makeText(PayDemoActivity.this, text, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}).start();
			break;
		}
	}
}
