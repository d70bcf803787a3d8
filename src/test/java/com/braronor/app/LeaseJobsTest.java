/*
 * Drives the car-lease screens against the backend replacement. It covers listing the user's own
 * cars, opening one's details and rental records, reusing a list row for another car, and adding a
 * car with photos that then appears in both lists. Gallery picks are answered with generated image
 * files through a fake media-store cursor. The third test also calls the server directly through
 * HttpUtil to register a second user and book the new car. It then checks that the car's records
 * and status follow.
 */
package com.braronor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braronor.app.acvitity.AddCarActivity;
import com.braronor.app.acvitity.AiCheChuZuActivity;
import com.braronor.app.acvitity.CarZiliaoActivity;
import com.braronor.app.acvitity.LoginActivity;
import com.braronor.app.acvitity.MainActivity;
import com.braronor.app.acvitity.MyActivity;
import com.braronor.app.adapter.ChuzuListViewAdapter;
import com.braronor.app.until.HttpUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class LeaseJobsTest extends AppTestBase {
	/**
	 * The backend replacement that AppTestBase starts, reached directly for the second user.
	 */
	private static final String URL = "http://127.0.0.1:9000/";

	/**
	 * Holds the generated picture files; it is emptied after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the window's decor view, that is, the activity's whole view tree.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Pops the next started Intent and checks its target; callers build the activity from it
	 * themselves.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Taps an image slot and answers its gallery pick with a small picture file, as the media store would. */
	private void pick(Activity a, int id, String name, int rgb) throws Exception {
		// Pixel 0,0 gets the given colour so that each slot's file differs. A png name makes
		// ImageIO write PNG and any other name JPEG, so "a.gif" holds JPEG data.
		File f = tmp.newFile(name);
		BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, rgb);
		ImageIO.write(img, name.endsWith("png") ? "png" : "jpg", f);
		Uri uri = Uri.fromFile(f);
		RoboCursor c = new RoboCursor();
		// One DATA column holding the file path, the row a media-store query for the URI would
		// return.
		c.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		c.setResults(new Object[][] { { f.getPath() } });
		shadowOf(a.getContentResolver()).setCursor(uri, c);
		// The click starts the gallery request, and its Intent is answered at once with the file
		// URI.
		a.findViewById(id).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(uri));
	}

	/**
	 * Unwraps the data object from the server's JSON answer.
	 */
	private static JsonObject data(String json) {
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data");
	}

	@Test
	public void aiCheNeedsLoginThenListsMyCarsAndOpensOneWithNoRentals() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a login, the 爱车 entry leads to LoginActivity.
		main.findViewById(R.id.main_aiche).performClick();
		next(main, LoginActivity.class);

		// logIn stores the seeded user, so the second click opens my cars.
		logIn();
		main.findViewById(R.id.main_aiche).performClick();
		AiCheChuZuActivity my = Robolectric.buildActivity(AiCheChuZuActivity.class,
				next(main, AiCheChuZuActivity.class)).setup().get();
		ListView list = (ListView) my.findViewById(R.id.aiche_list);
		waitFor(() -> list.getAdapter() != null);
		// The seeded user has three cars; row 1 is the free Corolla used below.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("丰田卡罗拉 京B23456 300 空闲中", text(row, R.id.item_chexing) + " " + text(row, R.id.item_chepai)
				+ " " + text(row, R.id.item_money) + " " + text(row, R.id.item_zhuangtai));
		// This row's item_shoudong view has a background, which the reuse test expects to be
		// cleared for a bare car.
		assertNotNull(row.findViewById(R.id.item_shoudong).getBackground());
		ImageView photo = (ImageView) row.findViewById(R.id.item_images);
		waitFor(() -> photo.getDrawable() != null);

		// Clicking a row stores its car id under cid2 before the details open.
		list.performItemClick(row, 1, 1);
		assertEquals("2", prefs().getString("cid2", ""));
		ActivityController<CarZiliaoActivity> ziliaoCtl = Robolectric.buildActivity(CarZiliaoActivity.class,
				next(my, CarZiliaoActivity.class)).setup();
		CarZiliaoActivity ziliao = ziliaoCtl.get();
		TextView chepai = (TextView) ziliao.findViewById(R.id.xiangqing_chepai);
		waitFor(() -> chepai.getText().length() > 0);
		assertEquals("京B23456 卡罗拉 1.8L 手动GL 手动挡 300", chepai.getText() + " "
				+ text(ziliao, R.id.xiangqing_xinghao) + " " + text(ziliao, R.id.xiangqing_biansu) + " "
				+ text(ziliao, R.id.xiangqing_money));

		// Turning the screen recreates it: the restored details show once, and the tabs still switch.
		CarZiliaoActivity turned = ziliaoCtl.recreate().get();
		// Exactly one child in the frame shows that the restored details were not added a second
		// time.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.ziliao_frame)).getChildCount());

		// No one has rented this car: the records tab shows its empty text.
		turned.findViewById(R.id.chuzu_Rb).performClick();
		waitFor(() -> turned.findViewById(R.id.jil_text_wu) != null
				&& turned.findViewById(R.id.jil_text_wu).getVisibility() == View.VISIBLE);
		assertEquals("暂无出租记录", text(turned, R.id.jil_text_wu));
		// The records tab replaces the details, so the plate view is no longer shown.
		assertFalse(turned.findViewById(R.id.xiangqing_chepai).isShown());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void myCarsRowReusedForACarWithOnlyItsNameShowsNothingOfTheOtherCar() throws Exception {
		logIn();
		AiCheChuZuActivity my = Robolectric.buildActivity(AiCheChuZuActivity.class).setup().get();
		ListView list = (ListView) my.findViewById(R.id.aiche_list);
		waitFor(() -> list.getAdapter() != null);
		// A car map with only a name, to check that every row field is reset when the row view is
		// reused.
		Map<String, Object> bare = new HashMap<String, Object>();
		bare.put("name", "新车");
		ChuzuListViewAdapter adapter = new ChuzuListViewAdapter(my);
		// The first item is the seeded car from row 1, so the row starts out fully filled and with
		// a photo.
		adapter.setListItems(Arrays.asList((Map<String, Object>) list.getAdapter().getItem(1), bare));
		View row = adapter.getView(0, null, list);
		ImageView photo = (ImageView) row.findViewById(R.id.item_images);
		// The photo loads asynchronously, so the test waits for it before reusing the row.
		waitFor(() -> photo.getDrawable() != null);
		// The list hands the first car's row view to the second car, as a scrolling ListView does.
		assertSame(row, adapter.getView(1, row, list));
		// With the other keys absent, plate, price, id and status must all be empty instead of
		// keeping the first car's values.
		assertEquals("新车 |||", text(row, R.id.item_chexing) + " " + text(row, R.id.item_chepai) + "|"
				+ text(row, R.id.item_money) + "|" + text(row, R.id.aiche_id_text) + "|" + text(row, R.id.item_zhuangtai));
		assertNull(row.findViewById(R.id.item_shoudong).getBackground());
		// Neither the background nor the photo may carry over from the first car.
		assertNull(photo.getDrawable());
	}

	@Test
	public void addedCarShowsInBothListsAndAnotherUsersBookingInItsRecords() throws Exception {
		Set<Thread> before = loopingWorkers();
		logIn();
		ActivityController<AiCheChuZuActivity> myCtl = Robolectric.buildActivity(AiCheChuZuActivity.class).setup();
		AiCheChuZuActivity my = myCtl.get();
		ListView list = (ListView) my.findViewById(R.id.aiche_list);
		waitFor(() -> list.getAdapter() != null);
		my.findViewById(R.id.aiche_addcar).performClick();
		AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class, next(my, AddCarActivity.class))
				.setup().get();

		// A picked file that is not a jpg or png is refused.
		pick(add, R.id.car_image_1, "a.gif", 0);
		// a.gif is written with JPEG data under a .gif name, and the dialog must still refuse it.
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) add.findViewById(R.id.addcar_chepai)).setText("京D88888");
		((EditText) add.findViewById(R.id.addcar_xinghao)).setText("比亚迪秦");
		((Spinner) add.findViewById(R.id.spinner1)).setSelection(1);
		// Three car photos and three document photos. Index 4 (ren_image2) gets a PNG so that both
		// accepted formats are sent. Colours are 0x203040 times 1 to 6, e.g. 0x406080 for index 1.
		int[] slots = { R.id.car_image_1, R.id.car_image_2, R.id.car_image_3, R.id.ren_image1, R.id.ren_image2,
				R.id.ren_image3 };
		for (int i = 0; i < slots.length; i++) {
			pick(add, slots[i], "p" + i + (i == 4 ? ".png" : ".jpg"), 0x203040 * (i + 1));
			assertNotNull(((ImageView) add.findViewById(slots[i])).getDrawable());
		}
		// Without a price the backend refuses: the form stays, saying so, and can be sent again.
		add.findViewById(R.id.addcar_queding).performClick();
		// A refused save shows the server-connection toast and starts no screen, so the same form
		// can be sent again.
		waitFor(() -> "与服务器连接异常".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(add).getNextStartedActivity());
		((EditText) add.findViewById(R.id.addcar_jiage)).setText("260");
		add.findViewById(R.id.addcar_queding).performClick();
		waitFor(() -> "数据录入成功".equals(ShadowToast.getTextOfLatestToast()));
		next(add, MyActivity.class);

		// Back on my cars: the list reloads with the new car.
		myCtl.pause().resume();
		// Pausing and resuming my cars reloads the list from the server, and the new car is the
		// fourth row.
		waitFor(() -> list.getAdapter().getCount() == 4);
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("比亚迪秦 京D88888 260 空闲中", text(row, R.id.item_chexing) + " " + text(row, R.id.item_chepai)
				+ " " + text(row, R.id.item_money) + " " + text(row, R.id.item_zhuangtai));

		// Others can rent it from the home list.
		ListView home = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(R.id.main_car_list);
		waitFor(() -> home.getAdapter() != null);
		// The home list of all cars has it at position 3 as well.
		assertEquals("比亚迪秦", ((Map<?, ?>) home.getAdapter().getItem(3)).get("name"));

		list.performItemClick(row, 3, 3);
		String cid = prefs().getString("cid2", "");
		Intent toZiliao = next(my, CarZiliaoActivity.class);
		CarZiliaoActivity ziliao = Robolectric.buildActivity(CarZiliaoActivity.class, toZiliao).setup().get();
		// The details are complete once car_3 and jqx_image are visible.
		waitFor(() -> ziliao.findViewById(R.id.car_3).getVisibility() == View.VISIBLE
				&& ziliao.findViewById(R.id.jqx_image).getVisibility() == View.VISIBLE);
		// Spinner position 1 was saved as 自动挡.
		assertEquals("京D88888 比亚迪秦 自动挡 260", text(ziliao, R.id.xiangqing_chepai) + " "
				+ text(ziliao, R.id.xiangqing_xinghao) + " " + text(ziliao, R.id.xiangqing_biansu) + " "
				+ text(ziliao, R.id.xiangqing_money));
		assertEquals(View.GONE, ziliao.findViewById(R.id.image_two).getVisibility());

		// A second user registers and books the new car.
		String phone = "13900000002";
		// The code is read straight from the server's answer, so no SMS is needed.
		String code = data(new String(HttpUtil.httpGet(URL + "code?s=" + phone + "&z=1"))).get("code").getAsString();
		Map<String, String> p = new HashMap<String, String>();
		p.put("s", phone);
		p.put("p", "654321");
		p.put("v", code);
		p.put("n", "李四");
		// reg registers the second user, and the returned uid is used as the renter.
		String uid2 = data(HttpUtil.submitPostData(URL + "reg", p, "UTF-8")).get("uid").getAsString();
		p.clear();
		p.put("uid", uid2);
		p.put("cid", cid);
		p.put("startTime", "2030-05-01");
		p.put("endTime", "2030-05-03");
		// addserve books the new car for the second user; getAsString fails if the answer has no
		// oid.
		data(HttpUtil.submitPostData(URL + "addserve", p, "UTF-8")).get("oid").getAsString();

		// A new details screen built from the same Intent loads the records after the booking.
		CarZiliaoActivity again = Robolectric.buildActivity(CarZiliaoActivity.class, toZiliao).setup().get();
		again.findViewById(R.id.chuzu_Rb).performClick();
		waitFor(() -> again.findViewById(R.id.lend_list) != null
				&& ((ListView) again.findViewById(R.id.lend_list)).getAdapter() != null);
		ListView records = (ListView) again.findViewById(R.id.lend_list);
		assertEquals(1, records.getAdapter().getCount());
		View order = records.getAdapter().getView(0, null, records);
		assertEquals("比亚迪秦 未支付 2030-05-01 2030-05-03", text(order, R.id.leng_chename_text) + " "
				+ text(order, R.id.leng_dingdanzhuangtai_text) + " " + text(order, R.id.leng_quche_time_text) + " "
				+ text(order, R.id.leng_huanche_time_text));
		// The order number must be fourteen digits followed by 1.
		assertTrue(text(order, R.id.leng_dingdan_text).matches("\\d{14}1"));
		assertEquals(View.GONE, again.findViewById(R.id.jil_text_wu).getVisibility());

		// My cars now shows it as booked.
		myCtl.pause().resume();
		// Once booked, the car's status in my cars turns to 预定中.
		waitFor(() -> "预定中".equals(text(list.getAdapter().getView(3, null, list), R.id.item_zhuangtai)));
		assertWorkersEnded(before);
	}
}
