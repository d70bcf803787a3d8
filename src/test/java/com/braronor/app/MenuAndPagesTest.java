/*
 * Robolectric tests that drive the main screen's side menu, tab bar, help page, web pages,
 * navigation, pay screen and WeChat callback, checking which screen each tap opens. Each test
 * builds an activity, clicks a view by id and reads the next Intent that activity started. The
 * helpers classOf and started turn that Intent into its target Class, so one assertEquals covers
 * each tap. The web-page test follows each loaded file URL back into the APK assets to check the
 * page text. The pay test seeds shared preferences before building the pay screen, which then
 * shows the stored total.
 */
package com.braronor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.braronor.app.acvitity.DaohangActivity;
import com.braronor.app.acvitity.MainActivity;
import com.braronor.app.acvitity.MyActivity;
import com.braronor.app.fragment.MenuFbFragment;
import com.braronor.app.fragment.MenuHelpFragment;
import com.braronor.app.pay.PayDemoActivity;
import com.braronor.app.web.About_us_Web;
import com.braronor.app.web.ProblemWeb;
import com.braronor.app.web.RuleWeb;
import com.braronor.app.web.XieYiWeb;
import com.braronor.app.web.YingDiWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Scanner;

public class MenuAndPagesTest extends AppTestBase {

	/**
	 * Loads the class named by the Intent's component so tests can compare Class objects. An
	 * unknown name becomes an AssertionError that fails the test. A null Intent or a missing
	 * component throws NullPointerException instead, which also fails the test.
	 */
	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Consumes the oldest Intent the activity has started and not yet handed out, so consecutive
	 * calls walk through the started screens in order.
	 */
	private static Class<?> started(Activity a) {
		return classOf(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void menuOpensFromTheTopBarAndItsRowsStartTheirScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = main.findViewById(R.id.left);
		// The menu's parent container is what the cehua_lin tap toggles from GONE to VISIBLE, so
		// the parent is checked rather than R.id.left itself.
		assertEquals(View.GONE, ((View) menu.getParent()).getVisibility());
		main.findViewById(R.id.cehua_lin).performClick();
		assertEquals(View.VISIBLE, ((View) menu.getParent()).getVisibility());

		ListView rows = (ListView) main.findViewById(R.id.left_listView1);
		// Eight rows in all, but the loop below taps only rows 3 to 7, so rows 0 to 2 are not
		// exercised here.
		assertEquals(8, rows.getAdapter().getCount());
		Class<?>[] expected = { MainActivity.class, MenuHelpFragment.class, MenuFbFragment.class,
				DaohangActivity.class, About_us_Web.class };
		for (int i = 0; i < expected.length; i++) {
			// No row view is passed; position and id are both 3 + i. So i = 0 taps row 3 and
			// expects MainActivity, and i = 4 taps row 7 and expects About_us_Web.
			rows.performItemClick(null, 3 + i, 3 + i);
			assertEquals(expected[i], started(main));
		}

		// MenuHelpFragment is launched directly as an activity, so its two buttons are checked
		// without going through the menu.
		MenuHelpFragment help = Robolectric.buildActivity(MenuHelpFragment.class).setup().get();
		help.findViewById(R.id.pager_wenti).performClick();
		assertEquals(ProblemWeb.class, started(help));
		help.findViewById(R.id.pager_fuwu).performClick();
		assertEquals(RuleWeb.class, started(help));
	}

	@Test
	public void tabBarStartsItsScreensAndOffersTheDialer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_smart_service).performClick();
		assertEquals(YingDiWeb.class, started(main));
		main.findViewById(R.id.rb_gov_affairs).performClick();
		// The gov_affairs tab shows an alert first, and the dial Intent is read after its positive
		// button is tapped.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				.performClick();
		waitFor(() -> true);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-00000000", dial.getDataString());
		main.findViewById(R.id.rb_setting).performClick();
		assertEquals(MyActivity.class, started(main));
		// The settings tab starts MyActivity and finishes MainActivity, so the two screens replace
		// each other. MyActivity's news tab then starts MainActivity again.
		assertTrue(main.isFinishing());

		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.rb_news_center).performClick();
		assertEquals(MainActivity.class, started(my));
	}

	@Test
	public void eachWebPageLoadsItsOwnShippedPage() throws Exception {
		// pages and titles are parallel arrays: index i pairs a web activity with a text its asset
		// file must contain. For example, i = 4 pairs About_us_Web with 关于我们.
		Class<?>[] pages = { YingDiWeb.class, XieYiWeb.class, ProblemWeb.class, RuleWeb.class, About_us_Web.class };
		String[] titles = { "营地", "用户协议", "常见问题", "服务规则", "关于我们" };
		for (int i = 0; i < pages.length; i++) {
			@SuppressWarnings("unchecked")
			Activity web = Robolectric.buildActivity((Class<Activity>) pages[i]).setup().get();
			String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
			String asset = url.substring("file:///android_asset/".length());
			try (InputStream in = web.getAssets().open(asset)) {
				// The \\A delimiter makes next() return the whole stream as one token. The URL is
				// the failure message, so a mismatch names the page.
				assertTrue(url, new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(titles[i]));
			}
			web.findViewById(R.id.web_fanhui).performClick();
			assertTrue(web.isFinishing());
		}
	}

	@Test
	public void navigationHandsTheStoreAddressToTheMapApp() {
		DaohangActivity daohang = Robolectric.buildActivity(DaohangActivity.class).setup().get();
		// The navigation screen starts the map Intent during setup itself, with no tap, so it is
		// the first Intent read.
		Intent geo = shadowOf(daohang).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertEquals("geo", geo.getData().getScheme());
		// The scheme-specific part must be 0,0 followed by a non-empty q= query, the geo URI form
		// that searches by text instead of by coordinates.
		assertTrue(geo.getData().getSchemeSpecificPart().matches("0,0\\?q=.+"));
	}

	@Test
	public void payScreenShowsTheStoredTotalAndReportsItUnpaid() throws Exception {
		// The total is stored under zongjine in userInfo before the screen is built. commit()
		// writes synchronously, so the value is in place at setup and is shown with a ￥ prefix.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("zongjine", "560").commit();
		PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class).setup().get();
		assertEquals("￥560", ((TextView) pay.findViewById(R.id.pay_money)).getText().toString());
		pay.findViewById(R.id.pay_button).performClick();
		TextView result = (TextView) pay.findViewById(R.id.pay_result);
		// The result text is empty until the pay tap has been handled, so the test polls for any
		// text before comparing it.
		waitFor(() -> result.getText().length() > 0);
		assertEquals("支付未完成", result.getText().toString());
	}

	@Test
	public void weChatReachesItsCallbackUnderTheWxapiName() {
		Intent wx = new Intent().setComponent(new ComponentName("com.braronor.app", "com.braronor.app.wxapi.WXEntryActivity"));
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(wx, 0).activityInfo;
		// The component name resolves to an activity-alias whose target is WXEntryActivity in this
		// test's package. The alias is what makes the wxapi name reachable.
		assertEquals(WXEntryActivity.class.getName(), info.targetActivity);
		// Built through the alias Intent, the callback screen finishes itself during setup.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get().isFinishing());
	}
}
