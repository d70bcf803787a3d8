/*
 * Robolectric tests that book a rental by picking dates and times on MainActivity, tapping a car
 * row, ticking services and equipment on CarTypeActivity and then reading the confirm and pay
 * screens. The helper texts flattens a view tree into one string, so a whole screen's labels and
 * their order are checked with one assertEquals. next polls for the Intent the previous screen
 * started, checks its target class and builds that class with the Intent. detail, order and
 * confirm use it to move one screen along the booking path each, and they are called in that
 * order.
 */
package com.braronor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braronor.app.acvitity.CarTypeActivity;
import com.braronor.app.acvitity.CarXiangQingActivity;
import com.braronor.app.acvitity.FirmOrderActivity;
import com.braronor.app.acvitity.LoginActivity;
import com.braronor.app.acvitity.MainActivity;
import com.braronor.app.acvitity.PingJiaActivity;
import com.braronor.app.pay.PayDemoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** Rent: home list → car detail → services → confirm → pay, and the car's comments. */
public class RentJobsTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of v's TextViews, each followed by "|". */
	private static String texts(View v) {
		// A TextView, including Button and EditText, ends the recursion. Any other view adds its
		// children's texts in child order, and a view with no children adds nothing.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// The ViewGroup check sits in the loop condition, so a view that is not a group ends the
		// loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent[] in = new Intent[1];
		waitFor(() -> (in[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), in[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, in[0]).setup().get();
	}

	private static void pick(MainActivity main, int id, String value) {
		main.findViewById(id).performClick();
		// Splitting on - or : gives three parts for a yyyy-MM-dd date and two for HH:mm. For
		// example, 2027-03-01 gives 2027, 3, 1 and 09:30 gives 9, 30.
		String[] p = value.split("[-:]");
		if (p.length == 3) {
			((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(Integer.parseInt(p[0]),
					Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		} else {
			((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(Integer.parseInt(p[0]),
					Integer.parseInt(p[1]));
		}
		// button1 is the platform's positive button id, so tapping it confirms the picked value.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	/** Home with the given dates, car row tapped: the detail screen once loaded. */
	private CarXiangQingActivity detail(int row, String qu, String huan) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pick(main, R.id.main_qu_riqi, qu);
		pick(main, R.id.main_huan_riqi, huan);
		ListView cars = (ListView) main.findViewById(R.id.main_car_list);
		// Waits until the list has more children than row, so row is a valid index for getChildAt.
		waitFor(() -> cars.getAdapter() != null && cars.getChildCount() > row);
		cars.performItemClick(cars.getChildAt(row), row, row);
		CarXiangQingActivity detail = next(main, CarXiangQingActivity.class);
		waitFor(() -> text(detail, R.id.xiangqing_car_module).length() > 0);
		return detail;
	}

	/** 预订 on the detail screen, then the given ticks and quantities, then 确定. */
	private CarTypeActivity order(CarXiangQingActivity detail, int[] ticks, String q0, String q1) throws Exception {
		detail.findViewById(R.id.xiangqing_yuding).performClick();
		CarTypeActivity type = next(detail, CarTypeActivity.class);
		ListView zl = (ListView) type.findViewById(R.id.zengzhi_list);
		ListView sl = (ListView) type.findViewById(R.id.shebei_list);
		// Expects two service rows and two equipment rows. ticks index the service rows, while q0
		// and q1 are the equipment quantities, and an empty quantity bills nothing.
		waitFor(() -> zl.getChildCount() == 2 && sl.getChildCount() == 2);
		for (int t : ticks) {
			zl.getChildAt(t).findViewById(R.id.zengzhi_dan).performClick();
		}
		((EditText) sl.getChildAt(0).findViewById(R.id.service_shuru)).setText(q0);
		((EditText) sl.getChildAt(1).findViewById(R.id.service_shuru)).setText(q1);
		type.findViewById(R.id.service_button).performClick();
		return type;
	}

	/** The confirm screen: dates, weekdays, times, days, breakdown rows and total. */
	private static String confirm(CarTypeActivity type) throws Exception {
		FirmOrderActivity firm = next(type, FirmOrderActivity.class);
		ListView lines = (ListView) firm.findViewById(R.id.firm_list);
		waitFor(() -> lines.getChildCount() > 0);
		// The decor view covers the whole window, title included, so texts reads every label on
		// the screen.
		return texts(firm.getWindow().getDecorView());
	}

	@Test
	public void rentsACarFromTheListThroughConfirmToPay() throws Exception {
		Set<Thread> before = loopingWorkers();
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The times are picked on a different MainActivity from the one detail builds, yet the
		// confirm screen shows 09:30 and 18:00, so the chosen times outlive that screen.
		pick(main, R.id.main_qu_shijian, "09:30");
		pick(main, R.id.main_huan_shijian, "18:00");
		CarXiangQingActivity detail = detail(0, "2027-03-01", "2027-03-04");
		assertEquals("返回|车辆详情|朗逸 1.6L 自动舒适版|车型|三厢轿车|变速箱|自动挡|排量|1.6L|燃油|92号汽油|车龄|2015年|押金|￥3000"
				+ "|日租金|￥200/天|车辆描述|省油耐用，适合城市代步|评价|预订|", texts(detail.getWindow().getDecorView()));
		CarTypeActivity type = order(detail, new int[] { 0 }, "2", "");
		FirmOrderActivity firm = next(type, FirmOrderActivity.class);
		// Three breakdown rows: the car, one ticked service and one equipment line. March 1 to
		// March 4 counts 3 days, and the total is 200×3 + 50×3 + 30×2 = 810.00.
		waitFor(() -> ((ListView) firm.findViewById(R.id.firm_list)).getChildCount() == 3);
		assertEquals("返回|确认订单|取车|2027-03-01|星期一|09:30|3天|还车|2027-03-04|星期四|18:00|费用明细|大众朗逸|￥200| × |3|"
				+ "不计免赔|￥50| × |3|儿童安全座椅|￥30| × |2|合计：￥|810.00|确定|", texts(firm.getWindow().getDecorView()));

		firm.findViewById(R.id.fir_button).performClick();
		PayDemoActivity pay = next(firm, PayDemoActivity.class);
		assertEquals("￥810.00", text(pay, R.id.pay_money));
		pay.findViewById(R.id.pay_button).performClick();
		waitFor(() -> "支付未完成".equals(text(pay, R.id.pay_result)));
		assertWorkersEnded(before);
	}

	@Test
	public void confirmCountsDaysAndTotalFromEachBookingsOwnChoices() throws Exception {
		logIn();
		// Second equipment row (GPS导航仪) and second service; dates across the end of February.
		String first = confirm(order(detail(1, "2027-02-27", "2027-03-02"), new int[] { 1 }, "", "1"));
		// February 2027 has 28 days, so 02-27 to 03-02 counts 3 days, and the total is 300×3 +
		// 150×3 + 20×1 = 1370.00.
		assertEquals("返回|确认订单|取车|2027-02-27|星期六|10:00|3天|还车|2027-03-02|星期二|10:00|费用明细|丰田卡罗拉|￥300| × |3|"
				+ "司机配备|￥150| × |3|GPS导航仪|￥20| × |1|合计：￥|1370.00|确定|", first);
		// Same day counts one day; the service ticked last time is not ticked now and is not billed.
		String second = confirm(order(detail(1, "2027-05-10", "2027-05-10"), new int[0], "3", ""));
		// One day at 300 plus three child seats at 30 gives 390.00.
		assertEquals("返回|确认订单|取车|2027-05-10|星期一|10:00|1天|还车|2027-05-10|星期一|10:00|费用明细|丰田卡罗拉|￥300| × |1|"
				+ "儿童安全座椅|￥30| × |3|合计：￥|390.00|确定|", second);
	}

	@Test
	public void bookingNeedsALoginAndARefusedOrderSaysSo() throws Exception {
		// The return date comes before the pickup date, which the backend refuses below. Before
		// logIn, the 预订 tap goes to LoginActivity instead.
		CarXiangQingActivity detail = detail(0, "2027-03-04", "2027-03-01");
		detail.findViewById(R.id.xiangqing_yuding).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		logIn();
		// The same detail screen is reused after logIn. The 确定 tap gets the connection error toast
		// and starts no confirm screen.
		CarTypeActivity type = order(detail, new int[0], "", "");
		waitFor(() -> "与服务器连接异常".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(type).getNextStartedActivity());
	}

	@Test
	public void commentsListShowsTheCarsCommentsAndTheirCount() throws Exception {
		CarXiangQingActivity detail = detail(0, "2027-03-01", "2027-03-02");
		detail.findViewById(R.id.xiangqing_pingjia).performClick();
		PingJiaActivity pingjia = next(detail, PingJiaActivity.class);
		ListView list = (ListView) pingjia.findViewById(R.id.pingjia_list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("1", text(pingjia, R.id.pingjia_person_num));
		// The car's single comment row shows the name, then the time, then the text.
		assertEquals("张三|2016-05-01 10:20|车况很好，取还车方便|", texts(list.getChildAt(0)));
	}
}
