/*
 * Drives the app's account flows end to end under Robolectric. Each test taps and types through
 * the real views, waits for the asynchronous replies, then checks the page shown, the stored
 * preferences and the server's own state through its API. The helpers build up from raw HTTP calls
 * (api, loginCode, register) to gestures (tap, type, login, openProfile). beforeLaunch seeds
 * preferences before the app starts, and stopCountdowns cancels the static countdown timers after
 * each test. Codes sent to a phone or to an email address are read back from the server with
 * lastCode.
 */
package com.elridex.lkbunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** The account jobs J42-J51, driven from the started app against the stub server. */
public class AccountJobsTest extends AppTestBase {
	/**
	 * Lets beforeLaunch see which test is about to run, so one test can start the app with a
	 * different stored state.
	 */
	@Rule
	public TestName testName = new TestName();

	/** The stub server's reply to a POST of body to api/name, as the app's server would give it. */
	private JSONObject api(String name, String body) throws Exception {
		// Each call opens a new connection; setDoOutput makes it a POST carrying the body as JSON
		// text, and the reply is read whole and parsed as one JSON object.
		HttpURLConnection c = (HttpURLConnection) new URL(server.root() + "api/" + name).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// A status of 400 or more makes getInputStream throw, so a server error fails the test
		// here instead of returning a code.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private int loginCode(String user, String pass) throws Exception {
		// Returns only the reply code, so tests can check which password the server now accepts:
		// 200 on success and 404 for wrong credentials, as the asserts below expect.
		return api("login", new JSONObject().put("user", user).put("pass", pass).toString()).getInt("code");
	}

	/** Registers a user with neither phone nor e-mail, through the server's own captcha. */
	private void register(String user, String pass) throws Exception {
		// pre_reg hands out a captcha token, and the code for it is then read back from the server
		// instead of from an image.
		String token = api("pre_reg", "{\"token\":\"0\"}").getString("token");
		api("reg", new JSONObject().put("token", token).put("user", user).put("pass", pass)
				.put("scode", server.lastCode(token)).toString());
	}

	private static File avatarFile() {
		// The same path the crop request names as its output, which
		// avatarIsPickedCroppedAndUploaded asserts.
		return new File(Environment.getExternalStorageDirectory() + "/lkbunko/avatar.jpg");
	}

	/** Waits until the shelf has saved the account's avatar to avatar.jpg, so it can't overwrite the test's file later. */
	private void waitForShelfAvatar() throws Exception {
		// Polls until avatarUri has turned into a file URI.
		waitFor("the shelf's avatar", () -> activity.appSettings.avatarUri.startsWith("file://"));
	}

	/** Writes a small JPEG where the crop activity writes the cropped avatar. */
	private static void writeAvatar() throws Exception {
		// Creates the lkbunko folder on first use; an existing folder is left as it is.
		avatarFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(avatarFile())) {
			// A black 30 by 30 RGB image that ImageIO encodes as a real JPEG, unlike the text
			// written later in errorRepliesShowInTheTipOrAToast.
			ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
	}

	@Override
	protected void beforeLaunch() throws Exception {
		// Every test starts with one search history entry, which the logout test then expects to
		// be wiped.
		prefs().edit().putString("searchHistory", "[\"魔法\"]").commit();
		if (testName.getMethodName().equals("pendingAvatarUploadIsRetriedAtLaunch")) {
			// A user whose last avatar upload did not finish before the app closed.
			JSONObject r = api("login", "{\"user\":\"reader\",\"pass\":\"reader1\"}");
			prefs().edit().putBoolean("logined", true).putInt("userId", r.getInt("_id"))
					.putString("userName", "reader").putString("nickName", r.getString("nick"))
					.putString("token", r.getString("token")).putString("avatarUrl", "1")
					.putString("phone", r.getString("phone")).putBoolean("uploadAvatar", true).commit();
			// With uploadAvatar set and this file in place, the app should upload it by itself at
			// launch.
			writeAvatar();
		}
	}

	/** The code countdowns are static, so one test's countdown would run on into the next app's buttons. */
	@After
	public void stopCountdowns() {
		for (java.util.Timer t : new java.util.Timer[] {ForgetPasswordPanel.countdownTimer, BindPage.countdownTimer,
				UnbindPage.countdownTimer}) {
			// Timers that no code request started in this test are still null and are skipped.
			if (t != null) {
				t.cancel();
			}
		}
	}

	private String page() {
		return activity.pageNavigator.currentPageName();
	}

	/** Taps a view and lets the page animation finish. */
	private void tap(int id) {
		click(view(id));
		// One second of idle time covers the page slide, so the next assertion sees the new page.
		idleFor(1000);
	}

	private void tap(View v) {
		click(v);
		idleFor(1000);
	}

	private void type(int id, String text) {
		EditText e = view(id);
		// setText fires the field's watchers, so submit buttons update as if the text were typed;
		// idle lets any posted work run.
		e.setText(text);
		idle();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void waitForPage(String name) throws Exception {
		// The extra second after the name changes lets the new page's animation finish too.
		waitFor("page " + name, () -> name.equals(page()));
		idleFor(1000);
	}

	private void waitForText(int id, String part) throws Exception {
		try {
			waitFor(part + " in the tip", () -> text(id).contains(part));
		} catch (AssertionError e) {
			// Adds the tip's actual text and the current page to the failure message.
			throw new AssertionError(e.getMessage() + ", the tip reads " + text(id) + " on " + page());
		}
	}

	/** Opens the login page from the shelf as a guest and submits the form. */
	private void login(String user, String pass) {
		tap(R.id.pageBookshelfUser);
		submitLogin(user, pass);
	}

	/** Fills in the login page's form and submits it. */
	private void submitLogin(String user, String pass) {
		type(R.id.loginUser, user);
		type(R.id.loginPass, pass);
		tap(R.id.loginBu);
	}

	/** Fills in the register page's form, the password typed twice. */
	private void fillRegister(String user, String pass, String code) {
		type(R.id.regUser, user);
		type(R.id.regPass, pass);
		type(R.id.regRePass, pass);
		type(R.id.regScode, code);
	}

	/** Logs in and opens the Profile page through the My page. */
	private void openProfile(String user, String pass) throws Exception {
		login(user, pass);
		waitForPage("Pmain");
		tap(R.id.pageBookshelfUser);
		tap(R.id.myProfile);
		assertEquals("Pprofile", page());
	}

	@Test
	public void loginStoresTheAccountAndLeavesThePage() throws Exception {
		login("reader", "reader1");
		waitForPage("Pmain");
		assertTrue(prefs().getBoolean("logined", false));
		assertEquals("reader", prefs().getString("userName", ""));
		assertEquals("13800000001", prefs().getString("phone", ""));
		assertEquals("读者甲", text(R.id.pageBookshelfUser));
		// This account has a phone bound, so the shelf shows no bind notice.
		assertEquals(View.GONE, view(R.id.bindNotice).getVisibility());
	}

	@Test
	public void registerWithTheCaptchaFillsTheLoginForm() throws Exception {
		tap(R.id.pageBookshelfUser);
		tap(R.id.loginRegBu);
		assertEquals("Preg", page());
		// Waits for a drawable not made from R.drawable.empty before reading the code for the
		// stored token.
		waitFor("the captcha image", () -> RegisterPanel.captchaImage.getDrawable() != null
				&& shadowOf(RegisterPanel.captchaImage.getDrawable()).getCreatedFromResId() != R.drawable.empty);
		fillRegister("newbie", "secret", server.lastCode(prefs().getString("token", "")));
		tap(R.id.regBu);
		waitForPage("Plogin");
		// A successful registration goes back to login with the new user name filled in.
		assertEquals("newbie", text(R.id.loginUser));
		assertEquals(200, loginCode("newbie", "secret"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeSentToThePhone() throws Exception {
		tap(R.id.pageBookshelfUser);
		tap(R.id.loginForget);
		type(R.id.forgetValue, "13800000001");
		tap(R.id.forgetScodeBu);
		waitForText(R.id.forgetTip, "验证码已发送");
		type(R.id.forgetScode, server.lastCode("13800000001"));
		tap(R.id.forgetBu);
		waitForPage("PforgetChange");
		assertEquals("reader", text(R.id.forgetUser));
		type(R.id.forgetChangePass, "fresh1");
		// The change button stays off until the repeat field is filled as well.
		assertFalse(view(R.id.forgetChangeBu).isEnabled());
		type(R.id.forgetChangeRePass, "fresh1");
		tap(R.id.forgetChangeBu);
		waitForPage("Plogin");
		assertEquals(200, loginCode("reader", "fresh1"));
		assertEquals(404, loginCode("reader", "reader1"));
	}

	@Test
	public void passwordIsChangedWhileLoggedIn() throws Exception {
		openProfile("reader", "reader1");
		tap(R.id.profileChange);
		type(R.id.changeOldPass, "reader1");
		type(R.id.changePass, "other2");
		assertFalse(view(R.id.changeBu).isEnabled());
		type(R.id.changeRePass, "other2");
		assertTrue(view(R.id.changeBu).isEnabled());
		tap(R.id.changeBu);
		waitForPage("Pprofile");
		assertEquals(200, loginCode("reader", "other2"));
	}

	@Test
	public void nicknameIsChangedOnEveryPage() throws Exception {
		openProfile("reader", "reader1");
		tap(R.id.profileNickClick);
		assertEquals("读者甲", text(R.id.nickNick));
		// Clearing the nickname disables the button; the new nickname must then show on the
		// profile, the shelf and the My page, and in preferences.
		type(R.id.nickNick, "");
		assertFalse(view(R.id.nickBu).isEnabled());
		type(R.id.nickNick, "新读者");
		assertTrue(view(R.id.nickBu).isEnabled());
		tap(R.id.nickBu);
		waitForPage("Pprofile");
		assertEquals("新读者", text(R.id.profileNick));
		assertEquals("新读者", text(R.id.pageBookshelfUser));
		assertEquals("新读者", text(R.id.myUser));
		assertEquals("新读者", prefs().getString("nickName", ""));
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		openProfile("reader", "reader1");
		String before = api("login", "{\"user\":\"reader\",\"pass\":\"reader1\"}").getString("avatar");
		waitForShelfAvatar();
		tap(R.id.profileAvatarBox);
		// The avatar box starts a pick with request code 0; the test answers it by hand with an
		// image content URI, and the crop that follows uses request code 1.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(0, pick.requestCode);
		activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(1, crop.requestCode);
		assertEquals(Uri.fromFile(avatarFile()).getPath(), ((Uri) crop.intent.getParcelableExtra("output")).getPath());
		// The crop result is faked by writing the JPEG where the crop would put it and then
		// reporting RESULT_OK.
		writeAvatar();
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
		// The pending flag is set as soon as the crop returns and cleared once the upload
		// finishes; the server's avatar must then differ from the one read before.
		assertTrue(prefs().getBoolean("uploadAvatar", false));
		waitFor("the upload", () -> !prefs().getBoolean("uploadAvatar", true));
		assertNotEquals(before, api("login", "{\"user\":\"reader\",\"pass\":\"reader1\"}").getString("avatar"));
	}

	@Test
	public void pendingAvatarUploadIsRetriedAtLaunch() throws Exception {
		// No UI step is taken: the upload must happen by itself after a launch with uploadAvatar
		// set.
		waitFor("the upload", () -> !prefs().getBoolean("uploadAvatar", true));
		assertTrue(api("login", "{\"user\":\"reader\",\"pass\":\"reader1\"}").getString("avatar").contains("avatar/1_"));
	}

	@Test
	public void myPageAndProfileShowTheAccount() throws Exception {
		tap(R.id.pageBookshelfMenuMore);
		assertEquals("Pmy", page());
		assertEquals(View.VISIBLE, view(R.id.myLogin).getVisibility());
		tap(R.id.myLogin);
		submitLogin("editor", "editor2");
		waitForPage("Pmy");
		assertEquals(View.GONE, view(R.id.myLogin).getVisibility());
		assertEquals("编辑乙", text(R.id.myUser));
		// Waits until the My page's collection text is filled, which the test takes as the end of
		// the shelf sync.
		waitFor("the synced shelf", () -> text(R.id.myFav).startsWith("收藏了"));
		tap(R.id.myProfile);
		assertEquals("editor", text(R.id.profileUser));
		assertEquals("编辑乙", text(R.id.profileNick));
		// This account has no phone, so the profile shows the unbound label.
		assertEquals("未绑定", text(R.id.profilePhone));
		assertEquals("editor@example.com", text(R.id.profileEmail));
	}

	@Test
	public void phoneIsBoundFromTheShelfBindNotice() throws Exception {
		// A fresh account with neither phone nor email, so the shelf shows the bind notice after
		// login.
		register("binder", "bind1");
		login("binder", "bind1");
		waitForPage("Pmain");
		assertEquals(View.VISIBLE, view(R.id.bindNotice).getVisibility());
		tap(R.id.bindNotice);
		assertEquals("Pprofile", page());
		assertEquals(View.GONE, view(R.id.bindNotice).getVisibility());
		tap(R.id.profilePhoneClick);
		assertEquals("绑定手机", text(R.id.bindTitle));
		// Ten digits keep the code button off and eleven enable it, while the bind button stays
		// off until a code is typed.
		type(R.id.bindValue, "1390000000");
		assertFalse(view(R.id.bindScodeBu).isEnabled());
		type(R.id.bindValue, "13900000002");
		assertFalse(view(R.id.bindBu).isEnabled());
		tap(R.id.bindScodeBu);
		waitForText(R.id.bindTip, "验证码已发送");
		type(R.id.bindScode, server.lastCode("13900000002"));
		tap(R.id.bindBu);
		waitForPage("Pprofile");
		assertEquals("13900000002", text(R.id.profilePhone));
		assertEquals("13900000002", prefs().getString("phone", ""));
	}

	@Test
	public void phoneIsUnboundWithTheCodeSentToIt() throws Exception {
		openProfile("reader", "reader1");
		tap(R.id.profilePhoneClick);
		assertEquals("Punbind", page());
		assertEquals("13800000001", text(R.id.unbindValue));
		tap(R.id.unbindScodeBu);
		waitForText(R.id.unbindTip, "验证码已发送");
		type(R.id.unbindScode, server.lastCode("13800000001"));
		tap(R.id.unbindBu);
		waitForPage("Pprofile");
		assertEquals("未绑定", text(R.id.profilePhone));
		assertEquals("", prefs().getString("phone", "x"));
		// Lets the shelf's queued refresh run before the notice is checked.
		idle();
		// With neither phone nor e-mail left, the shelf asks again to bind one.
		assertEquals(View.VISIBLE, view(R.id.bindNotice).getVisibility());
	}

	@Test
	public void logoutWithClearingWipesTheAccountAndLocalData() throws Exception {
		openProfile("reader", "reader1");
		tap(R.id.profileLogoutBu);
		// The confirm popup holds its own views, so they are found through its content view rather
		// than through the activity.
		View popup = activity.profileController.popupWindow.getContentView();
		assertTrue(activity.profileController.popupWindow.isShowing());
		// Ticking the clear option before confirming also empties the search history and the saved
		// shelf.
		tap(popup.findViewById(R.id.logoutClear));
		tap(popup.findViewById(R.id.logoutOk));
		assertEquals("Pmy", page());
		assertEquals(View.VISIBLE, view(R.id.myLogin).getVisibility());
		assertFalse(prefs().getBoolean("logined", true));
		assertEquals("未登录", text(R.id.pageBookshelfUser));
		assertEquals("[]", prefs().getString("searchHistory", ""));
		assertEquals("[]", prefs().getString("pageBookshelfJson", ""));
	}

	@Test
	public void emptyFieldsKeepTheGuestFormsOff() throws Exception {
		// For each guest form, filling every field enables submit and emptying one field disables
		// it again.
		tap(R.id.pageBookshelfUser);
		type(R.id.loginUser, "reader");
		type(R.id.loginPass, "reader1");
		assertTrue(view(R.id.loginBu).isEnabled());
		type(R.id.loginPass, "");
		assertFalse(view(R.id.loginBu).isEnabled());
		tap(R.id.loginRegBu);
		fillRegister("someone", "pw", "1234");
		assertTrue(view(R.id.regBu).isEnabled());
		type(R.id.regRePass, "");
		assertFalse(view(R.id.regBu).isEnabled());
		tap(R.id.regBackBu);
		tap(R.id.loginForget);
		type(R.id.forgetValue, "editor@example.com");
		type(R.id.forgetScode, "1234");
		// On the forget page the value field controls both the code button and the submit button.
		assertTrue(view(R.id.forgetScodeBu).isEnabled());
		assertTrue(view(R.id.forgetBu).isEnabled());
		type(R.id.forgetValue, "");
		assertFalse(view(R.id.forgetScodeBu).isEnabled());
		assertFalse(view(R.id.forgetBu).isEnabled());
	}

	@Test
	public void wrongPasswordsAreRefused() throws Exception {
		login("reader", "wrong");
		waitForText(R.id.loginUserTip, "用户名或密码错误");
		assertEquals("Plogin", page());
		assertFalse(prefs().getBoolean("logined", false));
		type(R.id.loginPass, "reader1");
		tap(R.id.loginBu);
		waitForPage("Pmain");
		tap(R.id.pageBookshelfUser);
		tap(R.id.myProfile);
		tap(R.id.profileChange);
		type(R.id.changeOldPass, "wrong");
		type(R.id.changePass, "other2");
		type(R.id.changeRePass, "other3");
		tap(R.id.changeBu);
		// Mismatched new passwords are refused on the device: the tip is set at once, without
		// waiting for a reply.
		assertEquals("两次输入的密码不相同", text(R.id.changeTip));
		type(R.id.changeRePass, "other2");
		tap(R.id.changeBu);
		waitForText(R.id.changeTip, "原密码错误");
		assertEquals("Pchange", page());
		// Neither failed change altered the password on the server.
		assertEquals(200, loginCode("reader", "reader1"));
	}

	@Test
	public void takenNamesAreRefused() throws Exception {
		tap(R.id.pageBookshelfUser);
		tap(R.id.loginRegBu);
		// Waits until the server has issued a code for the stored token.
		waitFor("the captcha token", () -> server.lastCode(prefs().getString("token", "")) != null);
		fillRegister("reader", "pw", server.lastCode(prefs().getString("token", "")));
		tap(R.id.regBu);
		waitForText(R.id.regTip, "用户名已存在，请更换");
		assertEquals("Preg", page());
		tap(R.id.regBackBu);
		submitLogin("reader", "reader1");
		waitForPage("Pmain");
		tap(R.id.pageBookshelfUser);
		tap(R.id.myProfile);
		tap(R.id.profileNickClick);
		// Another account's nickname, so the server refuses it and the stored nickname is kept.
		type(R.id.nickNick, "编辑乙");
		tap(R.id.nickBu);
		waitForText(R.id.nickTip, "昵称已存在，请更换");
		assertEquals("Pnick", page());
		assertEquals("读者甲", prefs().getString("nickName", ""));
	}

	@Test
	public void wrongCodesAreRefused() throws Exception {
		tap(R.id.pageBookshelfUser);
		tap(R.id.loginRegBu);
		waitFor("the captcha token", () -> server.lastCode(prefs().getString("token", "")) != null);
		// Prefixing x guarantees a wrong captcha code.
		fillRegister("someone", "pw", "x" + server.lastCode(prefs().getString("token", "")));
		tap(R.id.regBu);
		waitForText(R.id.regTip, "验证码错误");
		tap(R.id.regBackBu);
		tap(R.id.loginForget);
		type(R.id.forgetValue, "13800000001");
		tap(R.id.forgetScodeBu);
		waitForText(R.id.forgetTip, "验证码已发送");
		String code = server.lastCode("13800000001");
		// Picks whichever of two fixed codes differs from the real one.
		type(R.id.forgetScode, code.equals("0000") ? "1111" : "0000");
		tap(R.id.forgetBu);
		waitForText(R.id.forgetTip, "验证码错误");
		assertEquals("Pforget", page());
		// The refused registration created no account.
		assertEquals(404, loginCode("someone", "pw"));
	}

	@Test
	public void errorRepliesShowInTheTipOrAToast() throws Exception {
		// An unknown phone number.
		tap(R.id.pageBookshelfUser);
		tap(R.id.loginForget);
		type(R.id.forgetValue, "13800000009");
		tap(R.id.forgetScodeBu);
		waitForText(R.id.forgetTip, "该手机号并未绑定任何账号");
		// After an error reply the code button can be pressed again.
		assertTrue(view(R.id.forgetScodeBu).isEnabled());
		tap(R.id.forgetBackBu);
		submitLogin("reader", "reader1");
		waitForPage("Pmain");
		tap(R.id.pageBookshelfUser);
		tap(R.id.myProfile);
		// An e-mail that another user has bound.
		tap(R.id.profileEmailClick);
		type(R.id.bindValue, "editor@example.com");
		tap(R.id.bindScodeBu);
		waitForText(R.id.bindTip, "邮箱已绑定");
		assertTrue(view(R.id.bindScodeBu).isEnabled());
		tap(R.id.bindBackBu);
		// An avatar the server does not take as an image: the previous one comes back.
		waitForShelfAvatar();
		writeAvatar();
		long size = avatarFile().length();
		tap(R.id.profileAvatarBox);
		activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Overwrites the JPEG with text after the pick, so the crop result points at a file the
		// server refuses; the file must then be back at its earlier length.
		try (FileOutputStream out = new FileOutputStream(avatarFile())) {
			out.write("not an image".getBytes(StandardCharsets.UTF_8));
		}
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
		waitFor("the refused upload", () -> "头像上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(size, avatarFile().length());
		// A session the server has ended.
		api("logout", new JSONObject().put("uid", prefs().getInt("userId", 0)).put("token", prefs().getString("token", "")).toString());
		tap(R.id.profileNickClick);
		type(R.id.nickNick, "新读者");
		tap(R.id.nickBu);
		waitFor("the expired session", () -> "登录状态已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The expired reply leaves the stored nickname unchanged.
		assertEquals("读者甲", prefs().getString("nickName", ""));
	}
}
