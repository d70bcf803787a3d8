/*
 * Runs the home screen: a SlidingMenu with LeftSlidingMenuFragment as its left pane, four date and
 * time fields, a car list loaded from carlist, and the bottom bar. The chosen pick-up and return
 * values live in "userInfo" under keys such as "qu_time_riqi". init reads them with defaults, and
 * saveTime both shows and writes each value, so what is displayed and what is stored stay the
 * same. carList fills listItems on a worker thread and the handler installs a new
 * XuanListViewAdapter. A tapped row passes its "id" to CarXiangQingActivity as "cid", and
 * switchFragment swaps the fragment in R.id.main_content and then toggles the menu.
 */
package com.braronor.app.acvitity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.braronor.app.R;
import com.braronor.app.adapter.XuanListViewAdapter;
import com.braronor.app.fragment.LeftSlidingMenuFragment;
import com.braronor.app.model.ZuCarData;
import com.braronor.app.until.HttpUtil;
import com.braronor.app.web.YingDiWeb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Home: the left menu, the pick-up and return date and time, the fleet car list, the entry to
 * "爱车出租" and the bottom tab bar.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Handed to LeftSlidingMenuFragment through its constructor; the cehua click and
	 * switchFragment toggle it.
	 */
	private SlidingMenu sm;
	private LinearLayout cehua;
	private LinearLayout ll_weixin, ll_friend, ll_contact, ll_setting;
	private TextView qu_riqi, qu_shijian, huan_riqi, huan_shijian;
	private Button aiche;
	private ListView listView;
	private XuanListViewAdapter listViewAdapter;
	private List<Map<String, Object>> listItems;
	private SharedPreferences sp;
	private String serverUrl;
	/**
	 * Created as a field while the activity is constructed on the main thread, so it runs there;
	 * carList sends it only 1 and -1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listViewAdapter = new XuanListViewAdapter(MainActivity.this);
				listViewAdapter.setListItems(listItems);
				listView.setAdapter(listViewAdapter);
				break;
			case -1:
				Toast.makeText(MainActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);
		/* left menu, as on the help and feedback pages */
		sm = new SlidingMenu(this);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(true);
		sm.setFadeDegree(0.35f);
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		sm.setMenu(R.layout.sliding_left);
		getSupportFragmentManager().beginTransaction().replace(R.id.left, new LeftSlidingMenuFragment(sm)).commit();
		// TOUCHMODE_NONE turns off swiping over the content, so the menu opens only through the
		// cehua toggle.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setMode(SlidingMenu.LEFT);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		init();
		carList();
	}

	private void init() {
		cehua = (LinearLayout) findViewById(R.id.cehua_lin);
		ll_weixin = (LinearLayout) findViewById(R.id.rb_news_center);
		ll_friend = (LinearLayout) findViewById(R.id.rb_smart_service);
		ll_contact = (LinearLayout) findViewById(R.id.rb_gov_affairs);
		ll_setting = (LinearLayout) findViewById(R.id.rb_setting);
		qu_riqi = (TextView) findViewById(R.id.main_qu_riqi);
		qu_shijian = (TextView) findViewById(R.id.main_qu_shijian);
		huan_riqi = (TextView) findViewById(R.id.main_huan_riqi);
		huan_shijian = (TextView) findViewById(R.id.main_huan_shijian);
		aiche = (Button) findViewById(R.id.main_aiche);
		listView = (ListView) findViewById(R.id.main_car_list);
		for (View v : new View[] { cehua, ll_weixin, ll_friend, ll_contact, ll_setting, qu_riqi,
				qu_shijian, huan_riqi, huan_shijian, aiche }) {
			v.setOnClickListener(this);
		}
		// Pick-up defaults to tomorrow and return to the day after, both at 10:00.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		// The defaults are computed from today on every init but used only when no value is
		// stored; on the last day of a month, Calendar rolls the date over to the 1st of the next
		// month.
		c.add(Calendar.DAY_OF_MONTH, 1);
		String qu = sp.getString("qu_time_riqi", format.format(c.getTime()));
		// Adding to the same Calendar again puts the return default one day after the pick-up
		// default, two days from today.
		c.add(Calendar.DAY_OF_MONTH, 1);
		String huan = sp.getString("huan_time_riqi", format.format(c.getTime()));
		// saveTime runs even for values read from the preferences, so the first launch stores the
		// defaults.
		saveTime("qu_time_riqi", qu_riqi, qu);
		// The key "qu_time_shijain" must stay identical to the one passed in onClick, or picked
		// times would not be read back.
		saveTime("qu_time_shijain", qu_shijian, sp.getString("qu_time_shijain", "10:00"));
		saveTime("huan_time_riqi", huan_riqi, huan);
		saveTime("huan_time_shijian", huan_shijian, sp.getString("huan_time_shijian", "10:00"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, CarXiangQingActivity.class);
				// position indexes listItems, the same list that was given to the adapter.
				intent.putExtra("cid", listItems.get(position).get("id").toString());
				startActivity(intent);
			}
		});
	}

	/** Shows a chosen date or time and stores it in "userInfo" under key. */
	private void saveTime(String key, TextView view, String value) {
		view.setText(value);
		// commit writes synchronously on the main thread, once for each pick.
		sp.edit().putString(key, value).commit();
	}

	/** Loads the fleet (carlist) into the list. */
	private void carList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				serverUrl = getResources().getString(R.string.serverUrl);
				// Reassigned from the resource, so "carlist" is appended once per call.
				serverUrl += "carlist";
				try {
					byte[] data = HttpUtil.httpGet(serverUrl);
					String json = new String(data);
					Log.i("main", "carlist_json=" + json);
					ZuCarData zucar = new Gson().fromJson(json, ZuCarData.class);
					if ("1".equals(zucar.status)) {
						List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
						for (ZuCarData.ZuCDataItem item : zucar.data) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", item.id);
							map.put("name", item.name);
							map.put("zuowei", item.people_num);
							// Any transmission value other than "2" is labelled 自动挡.
							map.put("shoudong", "2".equals(item.transmission) ? "手动挡" : "自动挡");
							map.put("nianxian", item.car_age);
							map.put("qiyou", item.fuel_type);
							map.put("money", item.price);
							map.put("image", item.img);
							items.add(map);
						}
						listItems = items;
						// An empty result is not told apart from a full one here; it simply
						// installs an adapter with no rows.
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/** Shows fragment in the home's content and closes the menu. */
	public void switchFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
		// toggle flips the menu's state, so this expects the menu to be open when it is called.
		sm.toggle();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cehua_lin:
			sm.toggle(true);
			break;
		case R.id.main_qu_riqi:
		case R.id.main_huan_riqi:
			// One method serves both date fields; the key chosen by the view's id decides which
			// stored value changes.
			pickDate((TextView) view, view.getId() == R.id.main_qu_riqi ? "qu_time_riqi" : "huan_time_riqi");
			break;
		case R.id.main_qu_shijian:
		case R.id.main_huan_shijian:
			pickTime((TextView) view, view.getId() == R.id.main_qu_shijian ? "qu_time_shijain" : "huan_time_shijian");
			break;
		case R.id.main_aiche:
			// As on the "my" page: without a stored login the entry goes to LoginActivity.
			boolean login = !"".equals(sp.getString("name", "")) && !"".equals(sp.getString("mima", ""));
			startActivity(new Intent(this, login ? AiCheChuZuActivity.class : LoginActivity.class));
			break;
		case R.id.rb_smart_service:
			startActivity(new Intent(this, YingDiWeb.class));
			break;
		case R.id.rb_gov_affairs:// 拨打电话
			// ACTION_DIAL opens the dialer with the number filled in and places no call by itself.
			new AlertDialog.Builder(this).setIcon(R.drawable.sy_25_30).setTitle("提示")
					.setMessage("拨打010-00000000？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010-00000000")));
						}
					}).setNegativeButton("取消", null).create().show();
			break;
		case R.id.rb_setting:
			startActivity(new Intent(this, MyActivity.class));
			// Finishing means that leaving MyActivity does not return to this home instance.
			finish();
			break;
		}
	}

	private void pickDate(final TextView view, final String key) {
		// The dialog starts on today, not on the date currently shown.
		final Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				// month is zero-based in both DatePickerDialog and Calendar, so it passes straight
				// through; month 0 and day 5 format as -01-05 in yyyy-MM-dd.
				c.set(year, month, day);
				saveTime(key, view, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void pickTime(final TextView view, final String key) {
		// The dialog always opens at 10:00 in 24-hour mode, whatever time is stored.
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker picker, int hour, int minute) {
				// %02d pads each part, so hour 9 and minute 5 become "09:05".
				saveTime(key, view, String.format(Locale.CHINA, "%02d:%02d", hour, minute));
			}
		}, 10, 0, true).show();
	}
}
