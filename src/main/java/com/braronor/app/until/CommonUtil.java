package com.braronor.app.until;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class CommonUtil {
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** key=value pairs joined by "&". */
	public String transMapToString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(e.getKey()).append("=").append(e.getValue());
		}
		return sb.toString();
	}

	/** The map as JSON object text, e.g. {"1":"2","2":"1"}. */
	public String simpleMapToJsonStr(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * Called on a worker thread that prepared a looper to show toasts, right before Looper.loop():
	 * the looper quits 4 s later, once a toast has had its time, and the thread ends.
	 */
	public static void quitLooperLater() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		}, 4000);
	}

	/** The weekday of a "yyyy-MM-dd" date (anything after the date is ignored); "" if unreadable. */
	public static String getWeek(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
			return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (Exception e) {
			return "";
		}
	}
}
