/*
 * Stand-in for the share service's WeChat callback activity (the share SDK and WeChat can't be had
 * here): with no WeChat to answer, it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
