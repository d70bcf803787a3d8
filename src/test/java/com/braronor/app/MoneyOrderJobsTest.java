/*
 * Robolectric tests that call logIn, open screens from MyActivity or MainActivity and follow each
 * tap's started Intent into the next screen, checking views, toasts and dialogs along the way. The
 * helpers chain together. click and text find views on either an activity or a list row, started
 * and open tap a view and build the resulting screen, and next polls for an Intent that appears
 * later. rows waits for a ListView's adapter and then lays the list out so getChildAt returns row
 * views. Orders are posted directly to addserve through HttpUtil rather than through the car
 * screens. One test places an HTTP gate in front of the backend to reorder two replies.
 */
package com.braronor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braronor.app.acvitity.BankCardActivity;
import com.braronor.app.acvitity.MainActivity;
import com.braronor.app.acvitity.MyActivity;
import com.braronor.app.acvitity.PingJiaActivity;
import com.braronor.app.acvitity.TiXianActivity;
import com.braronor.app.acvitity.ZuCarDingActivity;
import com.braronor.app.fragment.MenuFbFragment;
import com.braronor.app.until.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** Balance, withdrawal, bank cards, rental orders, comments and feedback, through the app's screens. */
public class MoneyOrderJobsTest extends AppTestBase {

	@Test
	public void withdrawFromBalanceThroughCardChoiceToRecords() throws Exception {
		logIn();
		Activity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		Activity zh = open(my, R.id.zhanghuyue);
		// The balance appears after the screen has opened, so the text is polled; it starts at
		// 1000.00 here.
		waitFor(() -> "1000.00".equals(text(zh, R.id.zhanghu_ye_text)));
		Activity tx = open(zh, R.id.zhanghu_tiqian_rl);
		// With no card chosen, the submit is refused before any amount is checked.
		refused(tx, R.id.tixian_button, "请选择提现银行卡");
		Intent pick = started(tx, R.id.tixian_xuanzecard);
		// The card list is opened with sid "1", which makes a row tap hand the card to a new
		// withdrawal form. The next test shows that without sid the tap starts nothing.
		assertEquals("1", pick.getStringExtra("sid"));
		Activity bank = build(pick);
		ListView cards = rows(bank, R.id.yinhangka_list, 1);
		// getChildAt only returns row views after rows() has laid out the list. The tapped card
		// starts a new form carrying the bank and number, and the list finishes.
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		Activity form = build(next(bank));
		assertTrue(bank.isFinishing());
		assertEquals("中国银行", text(form, R.id.tixian_bank_card));
		assertEquals("6222020200001234", text(form, R.id.bank_num));
		refused(form, R.id.tixian_button, "请输入提现金额");
		// A lone decimal point counts as no amount and gets the same message as an empty field.
		type(form, R.id.tixian_money_edit, ".");
		refused(form, R.id.tixian_button, "请输入提现金额");
		type(form, R.id.tixian_money_edit, "1000.01");
		// 1000.01 against a 1000.00 balance is refused, while exactly 1000 is accepted below, so
		// the limit is inclusive.
		refused(form, R.id.tixian_button, "您的可用余额不足");
		// the whole balance may be taken
		type(form, R.id.tixian_money_edit, "1000");
		click(form, R.id.tixian_button);
		// The records screen is awaited with next rather than read at once, and the success toast
		// is checked only after it has opened.
		Activity jilu = build(next(form));
		assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
		View row = rows(jilu, R.id.tixianjilu_list, 1).getChildAt(0);
		// The date column is compared with today's date in yyyy-MM-dd. The time column is checked
		// only by shape, a space then HH:mm, because the exact minute is not fixed.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.item_tixianjilu_riqi));
		assertTrue(text(row, R.id.item_tixianjilu_time).matches(" \\d\\d:\\d\\d"));
		// The amount typed as 1000 is shown with two decimals, and the new request's status column
		// reads 待审核.
		assertEquals("1000.00", text(row, R.id.item_tixianjilu_money));
		assertEquals("中国银行", text(row, R.id.item_tixianjilu_bank));
		assertEquals("待审核", text(row, R.id.item_tixianjilu_zhuangtai));
		Activity zh2 = open(jilu, R.id.tixianjilu_fanhui);
		// Going back reopens the balance screen, which must now read 0.00 after the whole balance
		// was withdrawn.
		waitFor(() -> "0.00".equals(text(zh2, R.id.zhanghu_ye_text)));
	}

	@Test
	public void bankCardsListAndBindRefusesEmptyFields() throws Exception {
		logIn();
		Activity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		Activity bank = open(my, R.id.yinhangkaguanli);
		ListView list = rows(bank, R.id.yinhangka_list, 1);
		assertEquals("中国银行", text(list.getChildAt(0), R.id.bank_name));
		assertEquals("6222020200001234", text(list.getChildAt(0), R.id.bankcar_num));
		// without sid "1" a card is not handed to the withdrawal form
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(bank).getNextStartedActivity());
		// bind from the list opened to choose a withdrawal card, as TiXianActivity opens it
		ActivityController<BankCardActivity> choose = Robolectric.buildActivity(BankCardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BankCardActivity.class).putExtra("sid", "1")).setup();
		rows(choose.get(), R.id.yinhangka_list, 1);
		Activity bind = open(choose.get(), R.id.yinhangka_addcard);
		// Pausing and stopping the chooser puts it in the background while the bind form is on
		// top. The restart().resume() call below then brings it back as the real lifecycle would.
		choose.pause().stop();
		// The empty fields are refused one at a time: holder name, then bank, then card number.
		// Filling each one exposes the next check.
		refused(bind, R.id.tijiao_but, "姓名不能为空");
		type(bind, R.id.kaihu_et, "张三");
		refused(bind, R.id.tijiao_but, "银行内容不能为空");
		type(bind, R.id.bankname_et, "招商银行");
		refused(bind, R.id.tijiao_but, "银行卡不能为空");
		type(bind, R.id.banknum_et, "6225880100005678");
		click(bind, R.id.tijiao_but);
		// A successful bind finishes the bind form instead of starting another screen.
		waitFor(() -> bind.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// back on the same list, reloaded, still choosing a card for the withdrawal
		assertNull(shadowOf(bind).getNextStartedActivity());
		// On resume the chooser must fetch the cards again, since the list then holds two rows
		// with the new card second.
		choose.restart().resume();
		list = rows(choose.get(), R.id.yinhangka_list, 2);
		assertEquals("招商银行", text(list.getChildAt(1), R.id.bank_name));
		assertEquals("6225880100005678", text(list.getChildAt(1), R.id.bankcar_num));
		// The chooser still carries sid "1", so tapping the new card starts TiXianActivity with
		// the card number in the banknum extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent form = next(choose.get());
		assertEquals(TiXianActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("6225880100005678", form.getStringExtra("banknum"));
		// card numbers and the holder's name stay out of the system log
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("6222020200001234") || item.msg.contains("6225880100005678")
					|| item.msg.contains("张三"));
		}
	}

	@Test
	public void ordersCancelFilterAndPay() throws Exception {
		logIn();
		// The order made last, for cid 2, heads the list, which is why child 0 below is the newest
		// one.
		order("1");
		order("2");
		Activity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		Activity zc = open(my, R.id.zuchedingdan_ll);
		// dingdanshu shows the count in parentheses, so two orders read (2).
		waitFor(() -> "(2)".equals(text(zc, R.id.dingdanshu)));
		View newest = rows(zc, R.id.zucar_list, 2).getChildAt(0);
		assertEquals("丰田卡罗拉", text(newest, R.id.car_name_text));
		assertEquals("京B23456", text(newest, R.id.chepai_text));
		assertEquals("未支付", text(newest, R.id.dingdanzhuangtai_text));
		click(newest, R.id.dingdan_quxiao_button);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否取消订单", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the cancel starts a fresh orders screen rather than updating this one, so the
		// checks move to zc2.
		Activity zc2 = build(next(zc));
		waitFor(() -> "(2)".equals(text(zc2, R.id.dingdanshu)));
		View cancelled = rows(zc2, R.id.zucar_list, 2).getChildAt(0);
		assertEquals("已取消", text(cancelled, R.id.dingdanzhuangtai_text));
		click(cancelled, R.id.dingdan_quxiao_button);
		// A cancelled order refuses both cancel and pay, each with its own toast.
		assertEquals("此状态不能取消", ShadowToast.getTextOfLatestToast());
		click(cancelled, R.id.quzhifu_button);
		assertEquals("不此状态不能支付", ShadowToast.getTextOfLatestToast());

		// Filter row 0 matches nothing, so the list empties and the zuce_list_wujilu placeholder
		// appears. Row 2 then finds the cancelled order and hides the placeholder again.
		filter(zc2, 0, "(0)");
		assertEquals(0, ((ListView) zc2.findViewById(R.id.zucar_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, zc2.findViewById(R.id.zuce_list_wujilu).getVisibility());
		filter(zc2, 2, "(1)");
		assertEquals(View.GONE, zc2.findViewById(R.id.zuce_list_wujilu).getVisibility());
		assertEquals("已取消", text(rows(zc2, R.id.zucar_list, 1).getChildAt(0), R.id.dingdanzhuangtai_text));
		// Filter row 1 leaves only the order made first, for cid 1, which is still unpaid.
		filter(zc2, 1, "(1)");
		View unpaid = rows(zc2, R.id.zucar_list, 1).getChildAt(0);
		assertEquals("大众朗逸", text(unpaid, R.id.car_name_text));
		assertEquals("200.00", text(unpaid, R.id.dingdanmoney_text));
		click(unpaid, R.id.quzhifu_button);
		// The pay screen gets the order's amount from the tapped row, so 200.00 shows as ￥200.00.
		Activity pay = build(next(zc2));
		assertEquals("￥200.00", text(pay, R.id.pay_money));
		click(pay, R.id.pay_button);
		waitFor(() -> "支付未完成".equals(text(pay, R.id.pay_result)));
	}

	@Test
	public void olderFilterReplyArrivingLastLeavesTheChosenFilterShown() throws Exception {
		logIn();
		// a gate on the app's port holds the 未支付 query's reply until the 已支付 one is shown
		server.stop();
		server = BackendServer.start(9001);
		order("http://127.0.0.1:9001/addserve", "1");
		CountDownLatch hold = new CountDownLatch(1);
		HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 9000), 0);
		ExecutorService pool = Executors.newCachedThreadPool();
		gate.setExecutor(pool);
		gate.createContext("/", ex -> {
			try {
				// A request whose query contains status=2 is held on the latch for up to five
				// seconds. After that, every request is forwarded unchanged to the backend and its
				// body is returned.
				if (ex.getRequestURI().getQuery().contains("status=2")) {
					hold.await(5, TimeUnit.SECONDS);
				}
				byte[] body = HttpUtil.httpGet("http://127.0.0.1:9001" + ex.getRequestURI());
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			} catch (Exception e) {
				// HttpHandler.handle may throw only IOException, so any other failure is wrapped
				// in one.
				throw new IOException(e);
			}
		});
		gate.start();
		try {
			Activity zc = Robolectric.buildActivity(ZuCarDingActivity.class).setup().get();
			// The first load logs two replies and shows (1) for the single unpaid order.
			waitFor(() -> replies() == 2 && "(1)".equals(text(zc, R.id.dingdanshu)));
			// Row 1's status=2 query is held at the gate, so no count is awaited. Row 0 is picked
			// next, and its (0) reply arrives first.
			filter(zc, 1, null);
			filter(zc, 0, "(0)");
			// Releasing the latch lets the stale unpaid-orders reply arrive after the reply for
			// the newer choice.
			hold.countDown();
			waitFor(() -> replies() == 4);
			// After four replies, a short sleep and a main-looper idle let any work the late reply
			// posted run before the asserts.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			// The screen must keep showing the last chosen filter, (0) with the placeholder, not
			// the late (1).
			assertEquals("(0)", text(zc, R.id.dingdanshu));
			assertEquals(View.VISIBLE, zc.findViewById(R.id.zuce_list_wujilu).getVisibility());
		} finally {
			// Stopping the gate and its pool frees port 9000 and any held thread even when an
			// assert fails.
			gate.stop(0);
			pool.shutdownNow();
		}
	}

	/** The orders replies that ZuCarDingActivity has read so far. */
	private static long replies() {
		// Each reply the screen reads logs one ZuCar line starting with ZuCar_json=. The gate test
		// waits for 2 and then 4 such lines.
		return ShadowLog.getLogsForTag("ZuCar").stream().filter(l -> l.msg.startsWith("ZuCar_json=")).count();
	}

	@Test
	public void commentDialogNeedsTextAndStarThenPostsScore() throws Exception {
		logIn();
		order("1");
		Activity zc = Robolectric.buildActivity(ZuCarDingActivity.class).setup().get();
		click(rows(zc, R.id.zucar_list, 1).getChildAt(0), R.id.pingjia_button);
		Dialog d = ShadowDialog.getLatestDialog();
		// The first pass sends empty text and the second sends text with no star; both get the
		// same alert. Each alert is dismissed so the next pass reads a new one.
		for (String words : new String[] { "", "车很干净" }) {
			((EditText) d.findViewById(R.id.pinglun_edit)).setText(words);
			d.findViewById(R.id.ping_queding).performClick();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("评价和评星不能为空", shadowOf(alert).getMessage().toString());
			alert.dismiss();
		}
		// xingxing4 selects four stars, which the backend stores as fraction "4".
		d.findViewById(R.id.xingxing4).performClick();
		d.findViewById(R.id.ping_queding).performClick();
		waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isShowing());
		Intent cid1 = new Intent(RuntimeEnvironment.getApplication(), PingJiaActivity.class).putExtra("cid", "1");
		Activity pj = build(cid1);
		// Car cid 1 now has two comments, with the new one listed first.
		waitFor(() -> "2".equals(text(pj, R.id.pingjia_person_num)));
		View top = rows(pj, R.id.pingjia_list, 2).getChildAt(0);
		assertEquals("张三", text(top, R.id.pingjia_name));
		assertEquals("车很干净", text(top, R.id.pingjia_contents));
		// The backend's own comment list confirms that the score and the text were stored
		// together.
		String list = new String(HttpUtil.httpGet(url("comment?cid=1")), "UTF-8");
		assertTrue(list, list.contains("\"fraction\":\"4\",\"contents\":\"车很干净\""));
	}

	@Test
	public void feedbackFromMenuPostsAndGoesHome() throws Exception {
		logIn();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for at least six menu rows so row 5, the feedback row, has a laid-out child to
		// tap.
		ListView menu = rows(main, R.id.left_listView1, 6);
		menu.performItemClick(menu.getChildAt(5), 5, 5);
		Activity fb = build(next(main));
		assertTrue(fb instanceof MenuFbFragment);
		click(fb, R.id.tijiao_but); // empty: the backend refuses
		waitFor(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
		type(fb, R.id.car_name_text, "希望增加更多车型");
		click(fb, R.id.tijiao_but);
		waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a success the screen stays open and goes home 1.5 s later. idleFor advances the
		// main looper by that much so the delayed start runs.
		assertFalse(fb.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(MainActivity.class.getName(),
				shadowOf(fb).getNextStartedActivity().getComponent().getClassName());
		assertTrue(fb.isFinishing());
	}

	@Test
	public void feedbackTappedTwiceBeforeGoingHomeIsTakenTwice() throws Exception {
		// There is no logIn call here, and the screen is opened directly rather than from the
		// menu.
		Activity fb = Robolectric.buildActivity(MenuFbFragment.class).setup().get();
		type(fb, R.id.car_name_text, "希望增加更多车型");
		click(fb, R.id.tijiao_but);
		// Counting toasts rather than reading their text tells the two posts apart, since both
		// show the same message.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		click(fb, R.id.tijiao_but); // a second tap within the 1.5 s before going home
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
	}

	/** Makes an unpaid one-day order of the seeded user for the fleet car cid, as CarTypeActivity does. */
	private static void order(String cid) throws Exception {
		order(url("addserve"), cid);
	}

	/**
	 * Posts a one-day booking for uid 1 with empty appreciation and equipment objects to the given
	 * addserve URL. The overload lets the gate test post straight to port 9001. A reply without
	 * "status":"1" fails the test, with the reply as the message.
	 */
	private static void order(String addserve, String cid) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", "1");
		p.put("cid", cid);
		p.put("startTime", "2030-01-01");
		p.put("endTime", "2030-01-02");
		p.put("appreciation", "{}");
		p.put("equipment", "{}");
		String answer = new String(HttpUtil.httpPost(addserve, p), "UTF-8");
		assertTrue(answer, answer.contains("\"status\":\"1\""));
	}

	/** Picks the filter popup's row (0 已支付, 1 未支付, 2 已取消, ...) and waits for the count, if given. */
	private static void filter(Activity zc, int choice, String count) throws Exception {
		click(zc, R.id.dingdan_shuaixuan_button);
		// The popup comes from the application's shadow, which gives the latest one shown by any
		// window.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView().findViewById(R.id.lv_popup_list);
		// No row view is passed; position and id both carry the choice.
		list.performItemClick(null, choice, choice);
		// A null count skips waiting, for a choice whose reply is being held back.
		if (count != null) {
			waitFor(() -> count.equals(text(zc, R.id.dingdanshu)));
		}
		pop.dismiss();
	}

	private static String url(String call) {
		// serverUrl is the same string resource the app reads, and call is appended as is; for
		// example, comment?cid=1 gives the comments query for car 1.
		return RuntimeEnvironment.getApplication().getString(R.string.serverUrl) + call;
	}

	/** Taps the form's button and expects this toast and no next screen. */
	private static void refused(Activity a, int button, String toast) {
		// Clearing earlier toasts first keeps an old message from passing the check when the tap
		// shows none.
		ShadowToast.reset();
		click(a, button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Waits until the list holds at least n rows and lays them out. */
	private static ListView rows(Activity a, int id, int n) throws Exception {
		waitFor(() -> ((ListView) a.findViewById(id)).getAdapter() != null
				&& ((ListView) a.findViewById(id)).getAdapter().getCount() >= n);
		ListView list = (ListView) a.findViewById(id);
		// Measuring and laying out at 480 by 2000 makes the ListView create its row views, which
		// getChildAt needs. Rows below that height are not created.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static Intent started(Activity a, int id) {
		click(a, id);
		return shadowOf(a).getNextStartedActivity();
	}

	private static Activity open(Activity a, int id) {
		return build(started(a, id));
	}

	private static Intent next(Activity a) throws Exception {
		// The one-slot array lets the lambda keep the Intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	@SuppressWarnings("unchecked")
	private static Activity build(Intent i) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			// The Intent itself is passed to the new activity, so extras such as sid and banknum
			// reach it.
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void click(Object from, int id) {
		find(from, id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Object from, int id) {
		return ((TextView) find(from, id)).getText().toString();
	}

	private static View find(Object from, int id) {
		// Accepts either an activity or a view, so the helpers work on a whole screen or on a
		// single list row.
		return from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
	}
}
