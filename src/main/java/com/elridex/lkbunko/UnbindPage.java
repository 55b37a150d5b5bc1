/*
 * Builds and drives the page that unbinds the account's phone (type 1) or email (other types) in
 * two server steps: request a verification code, then submit it. showUnbind inflates the layout
 * once and labels it. The click listeners call requestPreUnbind and requestUnbind, whose replies
 * arrive in PreUnbindCallback and UnbindCallback. The buttons, code field, unbind type and
 * countdown are static, so the timer handler and callbacks reach them without an instance.
 * updateButtons derives both buttons' enabled state from the send-code label and the code length.
 * app must be set before showUnbind or a request.
 */
package com.elridex.lkbunko;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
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

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UnbindPage {
	public PageNavigator app;
	Activity activity;
	InputMethodManager inputMethodManager;
	private DisplayMetrics metrics;
	private FrameLayout container;
	public View pageView;
	private int statusBarHeight;
	private boolean inflated = false;
	private com.loopj.android.http.AsyncHttpClient httpClient;
	private com.loopj.android.http.RequestHandle preUnbindRequest;
	private com.loopj.android.http.RequestHandle unbindRequest;
	private TextView titleText;
	private TextView valueText;
	private TextView subtitleText;
	TextView tipText;
	/**
	 * These static view references are replaced whenever an instance inflates its view, so the
	 * most recently inflated page owns them.
	 */
	static TextView sendCodeButton;
	static EditText codeInput;
	private static TextView submitButton;
	/**
	 * Seconds left before another code can be requested; PreUnbindCallback sets it to 61 or 31
	 * before each countdown, and tickCountdown decrements it.
	 */
	static int countdownSeconds=61;
	/**
	 * Null until the first successful code request.
	 */
	static Timer countdownTimer;
	/**
	 * 1 selects the phone; showUnbind sets it, and both requests send it as s.
	 */
	static int unbindType = 1;
	
	private com.loopj.android.http.AsyncHttpResponseHandler unbindCallback = new UnbindCallback(this);
	
	/**
	 * Timer-thread ticks are posted here, so tickCountdown touches views on this handler's thread.
	 */
	static Handler tickHandler = new CountdownHandler2();
	private com.loopj.android.http.AsyncHttpResponseHandler preUnbindCallback = new PreUnbindCallback(this);
	
	public UnbindPage(Activity activity, FrameLayout container, int statusBarHeight) {
		this.activity = activity;
		this.container = container;
		this.statusBarHeight = statusBarHeight;
		metrics = activity.getResources().getDisplayMetrics();
		httpClient = new com.loopj.android.http.AsyncHttpClient();
		
		inputMethodManager = (InputMethodManager) this.activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
	}

	/**
	 * Called once per second through the handler. At zero it restores the idle label before
	 * updateButtons, so the button is re-enabled, then stops the timer. Example: from 3 it shows
	 * 2s, then 1s, then the idle label.
	 */
	static void tickCountdown() {
		countdownSeconds--;
		if (countdownSeconds == 0) {
			sendCodeButton.setText("获取验证码");
			UnbindPage.updateButtons();
			try {
				countdownTimer.cancel();
			} catch (Exception e) {
			}
		} else {
			sendCodeButton.setText(countdownSeconds + "s");
		}
	}

	/**
	 * Runs once per instance. The 4-character filter matches the exact length updateButtons
	 * requires before enabling submit.
	 */
	private void inflateView() {
		if (!inflated) {
			activity.getLayoutInflater();
			pageView = LayoutInflater.from(activity).inflate(
					R.layout.page_unbind, container, false);
			container.addView(pageView);
			pageView.findViewById(R.id.statusBarBackground).getLayoutParams().height = statusBarHeight;

			valueText=(TextView)pageView.findViewById(R.id.unbindValue);
			subtitleText=(TextView)pageView.findViewById(R.id.unbindSmallTitle);
			tipText = (TextView) pageView.findViewById(R.id.unbindTip);

			titleText = (TextView) pageView.findViewById(R.id.unbindTitle);

			sendCodeButton = (TextView) pageView.findViewById(R.id.unbindScodeBu);

			codeInput = (EditText) pageView.findViewById(R.id.unbindScode);
			codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
			// The field is the screen width minus 198 dp wide: a 1080 px screen at density 3 gives
			// 1080 - 594 = 486 px.
			codeInput.getLayoutParams().width = metrics.widthPixels
					- (int) (198 * metrics.density);
			codeInput.addTextChangedListener(codeWatcher);

			submitButton = (TextView) pageView.findViewById(R.id.unbindBu);
			submitButton .setOnClickListener(new UnbindClickListener(this));
			sendCodeButton.setOnClickListener(new SendCodeClickListener2(this));
			inflated = true;
		}
	}

	/**
	 * Locks all three controls while the code request is in flight; the callback unlocks them.
	 */
	final void requestPreUnbind() {
		try{
			this.resetInputs();
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("正在获取验证码...");
			tipText.setTextColor(Color.parseColor("#333333"));
			sendCodeButton.setText("请求中");
			codeInput.setEnabled(false);
			sendCodeButton.setEnabled(false);
			submitButton.setEnabled(false);
			JSONObject postData = new JSONObject();
			postData.put("s", UnbindPage.unbindType);
			postData.put("device", android.os.Build.MODEL);
			postData.put("uid", app.appConfig.userId);
			postData.put("token", app.appConfig.token);
			String postString = postData.toString();
			// The signature covers the exact body string posted below, so postString must not
			// change after signing.
			httpClient.addHeader("_sfhash", app.appConfig.sign(postString));
			preUnbindRequest = httpClient.post(null,
					app.appConfig.apiBaseUrl + "pre_unbind",
					new StringEntity(postString, "utf-8"), "text/plain",
					preUnbindCallback);
		}catch(Exception e){
			// The idle label is restored before resetInputs, so updateButtons re-enables the
			// send-code button.
			sendCodeButton.setText("获取验证码");
			this.resetInputs();
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("请求失败");
			tipText.setTextColor(Color.parseColor("#ff0000"));
		}
	}
	final void requestUnbind() {
		try{
			this.resetInputs();
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("正在解绑...");
			tipText.setTextColor(Color.parseColor("#333333"));
			codeInput.setEnabled(false);
			sendCodeButton.setEnabled(false);
			submitButton.setEnabled(false);
			JSONObject postData = new JSONObject();
			postData.put("s", UnbindPage.unbindType);
			postData.put("scode", codeInput.getText());
			postData.put("uid", app.appConfig.userId);
			postData.put("token", app.appConfig.token);
			String postString = postData.toString();
			// The signature covers the exact body string posted below, so postString must not
			// change after signing.
			httpClient.addHeader("_sfhash", app.appConfig.sign(postString));
			unbindRequest = httpClient.post(null,
					app.appConfig.apiBaseUrl + "unbind",
					new StringEntity(postString, "utf-8"), "text/plain",
					unbindCallback);
		}catch(Exception e){
			this.resetInputs();
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("请求失败");
			tipText.setTextColor(Color.parseColor("#ff0000"));
		}
	}

	/**
	 * Send-code is enabled only while it shows the idle label, so a running countdown or pending
	 * request keeps it off. Submit is enabled only with exactly 4 characters.
	 */
	static void updateButtons() {
		if (sendCodeButton.getText().toString().equals("获取验证码")) {
			sendCodeButton.setEnabled(true);
		} else {
			sendCodeButton.setEnabled(false);
		}

		if (codeInput.getText().length() == 4) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	private TextWatcher codeWatcher=new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Re-derives button state on every edit of the code field.
			UnbindPage.updateButtons();
		}
		
	};

	/**
	 * Submit is enabled here, then updateButtons overrides that from the code length, so submit
	 * ends enabled only with 4 characters.
	 */
	final void resetInputs() {
		tipText.setVisibility(View.GONE);
		submitButton.setEnabled(true);
		codeInput.setEnabled(true);
		UnbindPage.updateButtons();
	}
	/**
	 * The request handles are null until a request is made, so each cancel is guarded. After
	 * resetInputs, submit is forced off and send-code forced on, whatever the label shows.
	 */
	public void clearState(){
		try{
			unbindRequest.cancel(true);
		}catch(Exception e){
			
		}
		try{
			preUnbindRequest.cancel(true);
		}catch(Exception e){
			
		}
		codeInput.setText("");
		this.resetInputs();
		submitButton.setEnabled(false);
		sendCodeButton.setEnabled(true);
	}

	public void showUnbind(int type) {
		// Ignored while a page transition is animating.
		if(!app.isAnimating()){
			inflateView();
			app.switchPage(pageView, "Punbind");
			
			codeInput.requestFocus();
			
	
			
			// 初始化需要获取验证码
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("获取并输入验证码以解绑");
			tipText.setTextColor(Color.parseColor("#333333"));
			
			// The type is stored before the labels are chosen; requests and callbacks read it from
			// this static field.
			UnbindPage.unbindType = type;
			if(UnbindPage.unbindType==1){
				titleText.setText("解绑手机");
				subtitleText.setText("已绑定手机");
				valueText.setText(app.appConfig.phone);
			}else{
				titleText.setText("解绑邮箱");
				subtitleText.setText("已绑定邮箱");
				valueText.setText(app.appConfig.email);
			}
		}
	}
}
