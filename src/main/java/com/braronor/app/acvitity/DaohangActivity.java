package com.braronor.app.acvitity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Navigation: hands the store's address to the device's map app with an implicit geo: intent, then
 * closes.
 */
public class DaohangActivity extends Activity {
	private static final String ADDRESS = "北京市朝阳区建国路88号";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐式意图：地图应用
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(ADDRESS)));
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未找到地图应用", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
