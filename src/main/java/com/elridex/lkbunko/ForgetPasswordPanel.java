/*
 * Drives the first forgotten-password page: the user enters a phone number or email, requests a
 * verification code, then submits the account with a 4-character code. Inputs, buttons, account
 * type and countdown are static so the watcher, handler, timer task and callbacks can reach them;
 * a second instance would overwrite them. requestVerifyCode posts to "pre_forget" and
 * submitAccount posts to "next_forget", each with a signed JSON body. After a successful send,
 * SendCodeCallback starts a Timer whose ticks reach tickCountdown through CountdownHandler.
 */
package com.elridex.lkbunko;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ForgetPasswordPanel {
	/**
	 * 账号类型, 1为手机, 2为邮箱
	 */
	static int accountType = 1;
	
	/**
	 * View为添加的页面根视图, manager为页面切换管理器对象
	 */
	public View rootView;	
	public PageNavigator pageManager;
	
	/**
	 * 用户忘记密码的account输入框
	 */
	static EditText accountInput;
	/**
	 * 验证码输入框
	 */
	static EditText codeInput;
	
	/**
	 * 提示文字视图
	 */
	TextView tipView;
	/**
	 * Static so the static update helpers can reach it.
	 */
	private static TextView submitButton;
	
	Activity activity;
	private FrameLayout container;
	private int statusBarHeight;
	private DisplayMetrics displayMetrics;
	private com.loopj.android.http.AsyncHttpClient httpClient;
	
	private com.loopj.android.http.RequestHandle sendCodeRequest;
	private com.loopj.android.http.RequestHandle verifyRequest;
	
	/**
	 * 页面根视图是否加载的标记
	 */
	private boolean viewInflated = false;
	/**
	 * Also shows the countdown; the helpers treat its label being exactly "获取验证码" as the sign that
	 * no countdown or request is running.
	 */
	static TextView codeButton;
	private com.loopj.android.http.AsyncHttpResponseHandler sendCodeCallback = new SendCodeCallback(this);
	private com.loopj.android.http.AsyncHttpResponseHandler verifyCallback = new VerifyCodeCallback(this);
	InputMethodManager inputMethodManager;
	
	public ForgetPasswordPanel(Activity activity, FrameLayout container, int statusBarHeight) {
		this.activity = activity;
		this.container = container;
		this.statusBarHeight = statusBarHeight;
		displayMetrics = activity.getResources().getDisplayMetrics();
		httpClient = new com.loopj.android.http.AsyncHttpClient();
		inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	}
	
	private TextWatcher inputWatcher = new AccountInputWatcher(this);
	
	public static boolean isEmail(String text) {
		if (text == null || "".equals(text)) {
			return false;
		}
		return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(text).matches();
	}
	/**
	 * For a phone account, the code button needs 11 characters plus the idle label. Submit needs
	 * 11 characters plus a 4-character code.
	 */
	static void updatePhoneState(String text) {
		if (text.length() == 11 && codeButton.getText().toString().equals("获取验证码")) {
			codeButton.setEnabled(true);
		} else {
			codeButton.setEnabled(false);
		}
		if (codeInput.getText().length() == 4 && text.length() == 11) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}
	/**
	 * Same rules as updatePhoneState, with the email pattern in place of the 11-character check.
	 */
	static void updateEmailState(String text) {
		if (isEmail(text) && codeButton.getText().toString().equals("获取验证码")) {
			codeButton.setEnabled(true);
		} else {
			codeButton.setEnabled(false);
		}
		if (codeInput.getText().length() == 4 && isEmail(text)) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}
	/**
	 * SendCodeCallback sets this to 61 for phone or 31 for email. The first tick runs at once, so
	 * the button shows 60s or 30s immediately.
	 */
	static int countdownSeconds = 61;
	static void tickCountdown() {
		countdownSeconds --;
		// The label is restored before the state update so the helper can re-enable the code
		// button; the timer is then stopped.
		if (countdownSeconds == 0) {
			codeButton.setText("获取验证码");
			String accountText = accountInput.getText().toString();
			if (accountText.length() == 11 && !isEmail(accountText)) {
				accountType = 1;
			} else {
				accountType = 2;
			}
			if (accountType == 1) {
				updatePhoneState(accountText);
			} else {
				updateEmailState(accountText);
			}
			try {
				countdownTimer.cancel();
			} catch (Exception e) {
				
			}
		} else {
			codeButton.setText(countdownSeconds + "s");
		}
	}
	static Timer countdownTimer;
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class; Timer
	 * ticks are delivered there.
	 */
	static Handler timerHandler = new CountdownHandler();
	
	private void ensureViewInflated() {
		if (!viewInflated) {
			activity.getLayoutInflater();
			rootView = LayoutInflater.from(activity).inflate(R.layout.page_forget, container, false);
			container.addView(rootView);
			rootView.findViewById(R.id.statusBarBackground).getLayoutParams().height = statusBarHeight;
			
			tipView = (TextView) rootView.findViewById(R.id.forgetTip);
			codeButton = (TextView) rootView.findViewById(R.id.forgetScodeBu);
			accountInput = (EditText) rootView.findViewById(R.id.forgetValue);
			codeInput = (EditText) rootView.findViewById(R.id.forgetScode);
			// Caps the code at 4 characters, the length the update helpers require before enabling
			// submit.
			codeInput.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(4)
			});
			// The field is the screen width minus 198 dp in pixels; for example, 1080 px at
			// density 3 gives 1080 - 594 = 486 px.
			codeInput.getLayoutParams().width = displayMetrics.widthPixels - (int)(198 * displayMetrics.density);
			
			// Both fields share one watcher, so typing the code also re-runs the account check and
			// updates submit.
			accountInput.addTextChangedListener(inputWatcher);
			codeInput.addTextChangedListener(inputWatcher);
			
			submitButton = (TextView) rootView.findViewById(R.id.forgetBu);
			submitButton.setOnClickListener(new VerifyClickListener(this));
			codeButton.setOnClickListener(new SendCodeClickListener(this));
			
			viewInflated = true;
		}
	}
	
	final void requestVerifyCode() {
		try {
			enableInputs();
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("正在获取验证码...");
			tipView.setTextColor(Color.parseColor("#333333"));
			
			// While this label shows, the update helpers keep the code button disabled.
			codeButton.setText("请求中");
			
			accountInput.setEnabled(false);
			codeInput.setEnabled(false);
			
			codeButton.setEnabled(false);
			submitButton.setEnabled(false);
			
			JSONObject jo = new JSONObject();
			// Phone requests send "phone"; email requests send "email" plus the device model.
			if (accountType == 1) {
				jo.put("phone", accountInput.getText());
			} else {
				jo.put("email", accountInput.getText());
				jo.put("device", Build.MODEL);
			}
			jo.put("token", pageManager.appConfig.token);
			String json = jo.toString();
			httpClient.addHeader("_sfhash", pageManager.appConfig.sign(json));
			sendCodeRequest = httpClient.post(null, pageManager.appConfig.apiBaseUrl + "pre_forget", 
					new StringEntity(json, "utf-8"), "text/plain", sendCodeCallback);
		} catch (Exception e) {
			// The label is restored first so enableInputs can re-enable the code button.
			codeButton.setText("获取验证码");
			enableInputs();
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("请求失败");
			tipView.setTextColor(Color.parseColor("#ff0000"));
		}
	}
	
	final void submitAccount() {
		try {
			enableInputs();
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("正在请求...");
			tipView.setTextColor(Color.parseColor("#333333"));
			
			accountInput.setEnabled(false);
			codeInput.setEnabled(false);
			
			codeButton.setEnabled(false);
			submitButton.setEnabled(false);
			
			JSONObject jo = new JSONObject();
			if (accountType == 1) {
				jo.put("phone", accountInput.getText());
			} else {
				jo.put("email", accountInput.getText());
			}
			// The code is sent as "scode"; VerifyCodeCallback later stores the same text for the
			// change-password request.
			jo.put("scode", codeInput.getText());
			jo.put("token", pageManager.appConfig.token);
			String json = jo.toString();
			httpClient.addHeader("_sfhash", pageManager.appConfig.sign(json));
			verifyRequest = httpClient.post(null, pageManager.appConfig.apiBaseUrl + "next_forget", 
					new StringEntity(json, "utf-8"), "text/plain", verifyCallback);
		} catch (Exception e) {
			enableInputs();
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("请求失败");
			tipView.setTextColor(Color.parseColor("#ff0000"));
		}
	}
	
	/**
	 * The submit button's enabling here is then overridden by the helper's rule for the current
	 * text.
	 */
	final void enableInputs() {
		tipView.setVisibility(View.GONE);
		submitButton.setEnabled(true);
		accountInput.setEnabled(true);
		codeInput.setEnabled(true);
		String accountText = accountInput.getText().toString();
		if (accountText.length() == 11 && !isEmail(accountText)) {
			accountType = 1;
		} else {
			accountType = 2;
		}
		if (accountType == 1) {
			updatePhoneState(accountText);
		} else {
			updateEmailState(accountText);
		}
	}
	
	/**
	 * 取消请求并清空输入
	 */
	public void reset() {
		try {
			// Each cancel has its own try so a null handle for one request does not skip
			// cancelling the other.
			sendCodeRequest.cancel(true);
		} catch (Exception e) {
			
		}
		try {
			verifyRequest.cancel(true);
		} catch (Exception e) {
			
		}
		accountInput.setText("");
		codeInput.setText("");
		enableInputs();
		// With empty text, enableInputs already leaves both buttons disabled via updateEmailState;
		// these lines state it explicitly.
		submitButton.setEnabled(false);
		codeButton.setEnabled(false);
	}
	
	/**
	 * 显示本页面
	 */
	public void show() {
		// Ignored while the navigator is animating.
		if (!pageManager.isAnimating()) {
			ensureViewInflated();
			pageManager.switchPage(rootView, "Pforget");
			accountInput.requestFocus();
		}
	}
}
