/*
 * Drives the account screens under Robolectric against the backend server that AppTestBase starts
 * on port 9000. It covers SMS-code registration, login, password reset and change, profile and
 * avatar, and real-name verification. Each test clicks views and types text, then waits for the
 * toast or dialog that the screen shows once the server has answered. Navigation is checked by
 * popping the next started Intent and building the target activity from it, so extras arrive as in
 * the app. Tests that start loopers on worker threads record the existing ones first, then check
 * that the new ones quit.
 */
package com.braronor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braronor.app.acvitity.AgainPasswordActivity;
import com.braronor.app.acvitity.AuthenticationActivity;
import com.braronor.app.acvitity.BankCardActivity;
import com.braronor.app.acvitity.ForgetPasswordActivity;
import com.braronor.app.acvitity.GrenXinActivity;
import com.braronor.app.acvitity.LoginActivity;
import com.braronor.app.acvitity.MyActivity;
import com.braronor.app.acvitity.SeeAuthenticationActivity;
import com.braronor.app.acvitity.UpdatePassword;
import com.braronor.app.acvitity.ZhangHuey_Activity;
import com.braronor.app.acvitity.ZhuCeActivity;
import com.braronor.app.acvitity.ZuCarDingActivity;
import com.braronor.app.web.XieYiWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import javax.imageio.ImageIO;

/** The account jobs, run through the app's own screens against the backend replacement. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppTestBase {
	/**
	 * The phone number of the seeded user, already registered, whose password is 123456 and uid is
	 * 1, as the login test expects.
	 */
	private static final String PHONE = "13812345678";

	@Test
	public void registerWithCodeThenLogIn() throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		click(my, R.id.my_zhuce_ll);
		ZhuCeActivity zc = next(my, ZhuCeActivity.class);
		click(zc, R.id.xieyi_web);
		assertEquals(XieYiWeb.class.getName(), shadowOf(zc).getNextStartedActivity().getComponent().getClassName());

		// Empty, ten digits, and eleven digits not starting with 1: each must be rejected with the
		// same toast.
		for (String wrong : new String[] { "", "1381234567", "23812345678" }) {
			type(zc, R.id.phone_edit, wrong);
			click(zc, R.id.zhuce_linsd);
			toast("请输入正确的手机号码");
		}
		// The seeded number is already registered, so asking for a code with it must say so.
		type(zc, R.id.phone_edit, PHONE);
		click(zc, R.id.zhuce_linsd);
		toast("该手机号已注册");

		type(zc, R.id.phone_edit, "13900001111");
		click(zc, R.id.zhuce_linsd);
		toast("验证码获取成功");
		// The code is read from the activity's field instead of an SMS; here it is an int, while
		// the reset screen keeps its code as a String.
		String code = String.valueOf((int) ReflectionHelpers.getField(zc, "code")); // the code the SMS brings
		type(zc, R.id.nicheng_edit, "李四");
		// Five characters breaks the 6 to 16 length rule even though the confirmation and the code
		// both match.
		fill(zc, R.id.password_edit, "12345", R.id.queren_password_edit, "12345", R.id.yanzheng_edit, code);
		click(zc, R.id.zhuce_button);
		toast("密码只能为6-16位");
		fill(zc, R.id.password_edit, "abcdef", R.id.queren_password_edit, "abcdeg", R.id.yanzheng_edit, code);
		click(zc, R.id.zhuce_button);
		toast("两次输入密码不一致");
		// A wrong code is reported in an alert dialog, not in a toast.
		fill(zc, R.id.password_edit, "abcdef", R.id.queren_password_edit, "abcdef", R.id.yanzheng_edit, code + "1");
		click(zc, R.id.zhuce_button);
		assertEquals("手机验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(zc, R.id.yanzheng_edit, code);
		click(zc, R.id.zhuce_button);
		toast("注册成功");
		next(zc, MyActivity.class);
		// Logging in with the new account proves the registration reached the server.
		logInAs("13900001111", "abcdef");
	}

	@Test
	public void logInStoresTheUserAndOpensTheEntries() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register and forgot-password links open their screens before any field is filled.
		click(login, R.id.login_zhuce);
		next(login, ZhuCeActivity.class);
		click(login, R.id.login_wangji);
		next(login, ForgetPasswordActivity.class);
		click(login, R.id.login_button);
		toast("手机号不能为空");
		type(login, R.id.login_phone, PHONE);
		click(login, R.id.login_button);
		toast("密码不能为空");
		// A wrong password for an existing number must fail with the server's answer.
		type(login, R.id.login_password, "654321");
		click(login, R.id.login_button);
		toast("密码错误");

		MyActivity my = logInAs(PHONE, "123456");
		SharedPreferences sp = prefs();
		// Login stores uid, password, mobile and the approve flag in userInfo; "0" here goes with
		// the profile's 未认证 in the profile test.
		assertEquals("1|123456|13812345678|0", sp.getString("uid", "") + "|" + sp.getString("mima", "") + "|"
				+ sp.getString("mobile", "") + "|" + sp.getString("approve", ""));
		assertEquals(View.GONE, my.findViewById(R.id.my_zhuce_ll).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.my_login_ll).getVisibility());
		// Each entry on the personal page opens its screen with the user id "1". The order screen
		// gets it as uid and the other three get it as userid.
		int[] ids = { R.id.zuchedingdan_ll, R.id.yinhangkaguanli, R.id.zhanghuyue, R.id.gerenxinxi };
		Class<?>[] to = { ZuCarDingActivity.class, BankCardActivity.class, ZhangHuey_Activity.class, GrenXinActivity.class };
		String[] key = { "uid", "userid", "userid", "userid" };
		for (int i = 0; i < ids.length; i++) {
			click(my, ids[i]);
			Intent started = shadowOf(my).getNextStartedActivity();
			assertEquals(to[i].getName(), started.getComponent().getClassName());
			assertEquals("1", started.getStringExtra(key[i]));
		}
	}

	@Test
	public void forgotPasswordResetsIt() throws Exception {
		ForgetPasswordActivity fp = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(fp, R.id.phone_text, "1381234567");
		click(fp, R.id.yanzheng_lin);
		toast("请输入正确的手机号码");
		type(fp, R.id.phone_text, PHONE);
		click(fp, R.id.yanzheng_lin);
		toast("验证码获取成功");
		String code = ReflectionHelpers.getField(fp, "code");
		// Appending a digit makes the code wrong.
		type(fp, R.id.yanzhengma_et, code + "1");
		click(fp, R.id.xiayubu_but);
		toast("对不起，找回密码验证错误");
		type(fp, R.id.yanzhengma_et, code);
		click(fp, R.id.xiayubu_but);

		AgainPasswordActivity again = next(fp, AgainPasswordActivity.class);
		// fill always sets three fields, so repeating onepassword with the same text just fills
		// both password boxes.
		fill(again, R.id.onepassword, "12345", R.id.twopassword, "12345", R.id.onepassword, "12345");
		click(again, R.id.shezhi_queding);
		assertEquals("密码长度须为6-16位", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		fill(again, R.id.onepassword, "newpass1", R.id.twopassword, "newpass2", R.id.onepassword, "newpass1");
		click(again, R.id.shezhi_queding);
		toast("两次输入密码不一致");
		type(again, R.id.twopassword, "newpass1");
		click(again, R.id.shezhi_queding);
		assertEquals(0, ShadowToast.shownToastCount()); // nothing is told before the server answers
		assertFalse(again.isFinishing());
		// toast keeps running the main looper until the server's answer brings the success toast,
		// and the screen finishes only after that.
		toast("密码设置成功");
		assertTrue(again.isFinishing());
		logInAs(PHONE, "newpass1");
	}

	@Test
	public void profileShowsUploadsAvatarAndLogsOut() throws Exception {
		// Taken before logging in, so that only loopers started by this test count in
		// assertWorkersEnded.
		Set<Thread> before = loopingWorkers();
		logIn();
		GrenXinActivity gx = Robolectric.buildActivity(GrenXinActivity.class).setup().get();
		// The profile fills from the server asynchronously, so the test polls instead of checking
		// at once.
		waitFor(() -> "张三".equals(text(gx, R.id.geren_username_tv)));
		// The mobile is masked to its first three and last four digits with four stars between
		// them.
		assertEquals("138****5678 未认证", text(gx, R.id.zhanghuming_text) + " " + text(gx, R.id.geren_renzheng_tv));

		click(gx, R.id.geren_touxiang);
		// The avatar choice appears in a popup window, reached through the activity's popWindow
		// field.
		PopupWindow pop = ReflectionHelpers.getField(gx, "popWindow");
		pop.getContentView().findViewById(R.id.xiangce_button).performClick();
		// A 40 by 30 JPEG comes back as the gallery pick; the width 40 identifies this picture in
		// the other image views.
		pick(gx, 40, 30);
		toast("上传头像成功");
		assertEquals(40, ((BitmapDrawable) ((ImageView) gx.findViewById(R.id.touxiang_image)).getDrawable()).getBitmap().getWidth());
		// After the upload, the avatar URL on the test server's img path is stored, and a new
		// MyActivity loads its picture from there.
		waitFor(() -> prefs().getString("avatar", "").startsWith("http://127.0.0.1:9000/img/"));
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		ImageView tx = (ImageView) my.findViewById(R.id.my_tou_img);
		waitFor(() -> bitmapWidth(tx.getDrawable()) == 40);

		// Logging out clears the login, so the register row is visible again and the profile entry
		// leads to LoginActivity.
		click(gx, R.id.tuichu_button);
		toast("已退出");
		my = next(gx, MyActivity.class);
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_zhuce_ll).getVisibility());
		click(my, R.id.gerenxinxi);
		assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		assertWorkersEnded(before);
	}

	@Test
	public void changePassword() throws Exception {
		Set<Thread> before = loopingWorkers();
		logIn();
		UpdatePassword up = Robolectric.buildActivity(UpdatePassword.class).setup().get();
		// With every field empty, the screen complains of an empty password.
		click(up, R.id.upadte_queding);
		toast("密码不能为空");
		// The new password and its confirmation differ only in their last character.
		fill(up, R.id.yuan_mima, "123456", R.id.xin_mima, "abcdef1", R.id.queren_xinmima, "abcdef2");
		click(up, R.id.upadte_queding);
		toast("新密码与确认新密码不相同");
		// 000000 is not the seeded 123456, so the old-password check fails.
		fill(up, R.id.yuan_mima, "000000", R.id.xin_mima, "abcdef1", R.id.queren_xinmima, "abcdef1");
		click(up, R.id.upadte_queding);
		toast("原密码错误");
		type(up, R.id.yuan_mima, "123456");
		click(up, R.id.upadte_queding);
		toast("修改密码成功");
		// The start of MyActivity comes after the toast, so the test waits until a start is
		// recorded.
		waitFor(() -> shadowOf(up).peekNextStartedActivity() != null);
		next(up, MyActivity.class);
		logInAs(PHONE, "abcdef1");
		assertWorkersEnded(before);
	}

	@Test
	public void realNameIsSubmittedAndShown() throws Exception {
		Set<Thread> before = loopingWorkers();
		logIn();
		AuthenticationActivity au = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		fill(au, R.id.renzheng_name, "张三", R.id.renzheng_shenfenzhenghao, "110101199001011234",
				R.id.renzheng_jiazhaobianma, "110100123456");
		type(au, R.id.renzheng_jiazhaodate, "2012-06-01");
		type(au, R.id.renzheng_chexing, "C1");
		click(au, R.id.see_xuanze_shenfenzheng);
		File broken = File.createTempFile("pick", ".jpg"); // a photo file that does not decode
		Files.write(broken.toPath(), "not a picture".getBytes());
		pick(au, broken);
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// pick consumed the previous gallery request, so the button is tapped again to make a new
		// one.
		click(au, R.id.see_xuanze_shenfenzheng);
		// Widths 64 and 50 tell the identity and licence pictures apart when the see screen shows
		// them.
		pick(au, 64, 40);
		click(au, R.id.xuanze_xingshizheng);
		pick(au, 50, 32);
		click(au, R.id.renzheng_denglu);
		toast("提交认证成功");
		waitFor(() -> shadowOf(au).peekNextStartedActivity() != null);
		next(au, MyActivity.class);

		// A fresh login follows the submission, and the profile must then show the user as
		// verified.
		logInAs(PHONE, "123456");
		GrenXinActivity gx = Robolectric.buildActivity(GrenXinActivity.class).setup().get();
		waitFor(() -> "已认证".equals(text(gx, R.id.geren_renzheng_tv)));
		click(gx, R.id.renzheng_rl);
		SeeAuthenticationActivity see = next(gx, SeeAuthenticationActivity.class);
		// Both pictures load asynchronously, and their widths must match the two uploads above.
		waitFor(() -> bitmapWidth(((ImageView) see.findViewById(R.id.see_identity_img)).getDrawable()) == 64
				&& bitmapWidth(((ImageView) see.findViewById(R.id.see_dlicence_img)).getDrawable()) == 50);
		// Every text submitted above must come back unchanged on the see screen.
		assertEquals("张三 110101199001011234 110100123456 2012-06-01 C1", text(see, R.id.see_name) + " "
				+ text(see, R.id.see_identity) + " " + text(see, R.id.see_dlicence) + " " + text(see, R.id.see_time)
				+ " " + text(see, R.id.see_type));
		assertWorkersEnded(before);
	}

	/** Logs in through LoginActivity and runs the MyActivity it returns to. */
	private static MyActivity logInAs(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// fill takes three pairs, so the phone is typed twice.
		fill(login, R.id.login_phone, phone, R.id.login_password, password, R.id.login_phone, phone);
		click(login, R.id.login_button);
		toast("登录成功");
		// Login stores the phone under name.
		assertEquals(phone, prefs().getString("name", ""));
		return next(login, MyActivity.class);
	}

	/** Answers the gallery request the activity just made with a real small JPEG of w x h. */
	private static void pick(Activity a, int w, int h) throws Exception {
		// ImageIO writes a real JPEG, so the app decodes a valid image of exactly w by h pixels.
		File f = File.createTempFile("pick", ".jpg");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		pick(a, f);
	}

	/** Answers the gallery request the activity just made with the file f. */
	private static void pick(Activity a, File f) throws Exception {
		Uri uri = Uri.fromFile(f);
		shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() { // the gallery's row: its path
			@Override
			public int getColumnIndexOrThrow(String column) {
				// Every column name maps to index 0, and getString returns the file path for any
				// index, so the app's query for the picture's path yields f.
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return f.getPath();
			}
		});
		// Pops the pending for-result request, whose Intent receiveResult uses to find the
		// matching request code.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		// The same request is also popped from the started list and must be a GET_CONTENT pick.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).getNextStartedActivity().getAction());
		// Delivering RESULT_OK with the file URI runs the activity's onActivityResult as a real
		// gallery pick would.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * Gives -1 for a missing or non-bitmap drawable, so a wait on the width keeps polling until
	 * the picture has loaded.
	 */
	private static int bitmapWidth(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Pops the next started Intent, checks its target and builds that activity from the Intent, so
	 * its extras arrive.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Resetting after a match stops a later call from being satisfied by this toast.
	 */
	private static void toast(String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void fill(Activity a, int id1, String s1, int id2, String s2, int id3, String s3) {
		type(a, id1, s1);
		type(a, id2, s2);
		type(a, id3, s3);
	}
}
