/*
 * Drives a screen that binds a phone number or an email address to the signed-in account in two
 * steps: request a verification code, then submit it. show sets the mode, builds the views once
 * through inflateViews and switches the host to them. requestCode and submitBind post signed JSON
 * to the pre_bind and bind endpoints through one shared AsyncHttpClient. The inputs, both buttons,
 * mode and the countdown are held in static fields so that countdownTick and the button-state
 * methods can run without an instance. inflateViews must run before any method that touches those
 * views.
 */
package com.elridex.lkbunko;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class BindPage{
	
	public static boolean isValidEmail(String email){
		if(email==null||"".equals(email)) return false;
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	Activity activity;
	InputMethodManager inputManager;
	public PageNavigator pageHost;
	
	private DisplayMetrics metrics;
	/**
	 * Built in inflateViews, then swapped onto valueInput by show, so the field accepts at most 11
	 * characters in phone mode and 100 in email mode.
	 */
	private InputFilter phoneFilters[],emailFilters[];
	static EditText codeInput;
	private static EditText valueInput;
	private boolean inited=false;
	private FrameLayout container;
	static TextView codeButton;
	private static TextView submitButton;
	TextView tipView;
	private TextView titleView;
	private int statusBarHeight;
	private com.loopj.android.http.AsyncHttpClient httpClient;
	private com.loopj.android.http.AsyncHttpResponseHandler codeResponse = new VerifyCodeResponseHandler(this), 
			bindResponse = new BindResponseHandler(this);
	private com.loopj.android.http.RequestHandle codeRequest, bindRequest;
	/**
	 * Number of seconds shown on codeButton. countdownTick lowers it by one on each call; starting
	 * from 61, the first tick shows 60s.
	 */
	static int countdown = 61;
	/**
	 * Stopped by countdownTick when the count reaches zero; any exception from cancel, for example
	 * on a null timer, is ignored.
	 */
	static Timer countdownTimer;
	public View view;
	
	static Handler countdownHandler = new RefreshHandler();
	
	private TextWatcher textWatcher = new BindTextWatcher(this);
	
	/**
	 * The value 1 selects phone mode and any other value selects email mode, as every branch
	 * tests; show assigns it.
	 */
	static int mode = 1;
	
	/**
	 * Only stores its arguments and creates the HTTP client and input manager; the views are built
	 * later, the first time show runs.
	 */
	public BindPage(Activity _activity, FrameLayout _container, int _statusBarHeight){
		this.activity = _activity;
		this.container = _container;
		this.statusBarHeight = _statusBarHeight;
		this.metrics = this.activity.getResources().getDisplayMetrics();
		httpClient = new com.loopj.android.http.AsyncHttpClient();
		
		inputManager = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * At zero the idle label is restored before the mode's button check runs, because that check
	 * enables codeButton only while the label equals the idle text; after that the timer is
	 * stopped. Otherwise the label shows the seconds left, so a count of 5 becomes 4 and reads 4s.
	 */
	static void countdownTick(){
		countdown--;
		if(countdown==0){
			codeButton.setText("获取验证码");
			if(mode==1)
				updatePhoneButtons();
			else
				updateEmailButtons();
			try{
				countdownTimer.cancel();
			}catch(Exception e){}
		}else{
			codeButton.setText(countdown + "s");
		}
	}
	
	/**
	 * Guarded by inited, so repeated show calls reuse one view tree and never add a second copy to
	 * the container.
	 */
	private void inflateViews(){
		if(!inited){
			phoneFilters = new InputFilter[]{
					new InputFilter.LengthFilter(11)};

			emailFilters = new InputFilter[]{
					new InputFilter.LengthFilter(100)};
			
			this.activity.getLayoutInflater();
			// The layout is inflated without attaching it and is then added to the container
			// explicitly.
			View pageView = LayoutInflater.from(this.activity).inflate(R.layout.page_bind, this.container, false);
			container.addView(pageView);
			pageView.findViewById(R.id.statusBarBackground).getLayoutParams().height = statusBarHeight;
			this.view = pageView;
			
			this.tipView = (TextView) pageView.findViewById(R.id.bindTip);
			this.titleView = (TextView) pageView.findViewById(R.id.bindTitle);
			this.codeButton = (TextView) pageView.findViewById(R.id.bindScodeBu);
			this.valueInput = (EditText) pageView.findViewById(R.id.bindValue);
			this.codeInput = (EditText) pageView.findViewById(R.id.bindScode);
			// A code has exactly 4 characters, which matches the length test in updatePhoneButtons
			// and updateEmailButtons.
			codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			// Width is the screen width minus 198 dp; for example, 1080 px at density 3 gives 1080
			// - 594 = 486 px.
			codeInput.getLayoutParams().width = metrics.widthPixels - (int) (198 * metrics.density);
			
			this.valueInput.addTextChangedListener(textWatcher);
			this.codeInput.addTextChangedListener(textWatcher);
			
			this.submitButton = (TextView) pageView.findViewById(R.id.bindBu);
			
			this.submitButton.setOnClickListener(new HeaderClickListener(this));
			this.codeButton.setOnClickListener(new MenuClickListener(this));
			
			inited = true;
		}
	}
	
	/**
	 * restoreInputs runs first to hide the old tip and recompute button state, and then all four
	 * controls are disabled while the request is out. The body carries phone in phone mode, or
	 * email plus the device model otherwise, and always carries uid and token.
	 */
	final void requestCode(){
		try{
			restoreInputs();
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("正在获取验证码...");
			tipView.setTextColor(Color.parseColor("#333333"));
			codeButton.setText("请求中");
			
			valueInput.setEnabled(false);
			codeInput.setEnabled(false);
			codeButton.setEnabled(false);
			submitButton.setEnabled(false);
			
			JSONObject json = new JSONObject();
			if(mode==1)
				json.put("phone", valueInput.getText());
			else{
				json.put("email", valueInput.getText());
				json.put("device", Build.MODEL);
			}
			json.put("uid", pageHost.appConfig.userId);
			json.put("token", pageHost.appConfig.token);
			String bodyJson = json.toString();
			
			// Set Security Header
			httpClient.addHeader("_sfhash", pageHost.appConfig.sign(bodyJson));
			codeRequest = httpClient.post(null, 
					pageHost.appConfig.apiBaseUrl + "pre_bind", 
					new StringEntity(bodyJson, "utf-8"), "text/plain", codeResponse);
		}catch(Exception e){
			codeButton.setText("获取验证码");
			restoreInputs();
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("请求失败");
			tipView.setTextColor(Color.parseColor("#ff0000"));
		}
	}
	
	/**
	 * Same sequence as requestCode, but the body adds the typed code as scode and leaves out the
	 * device model; bindResponse receives the result.
	 */
	final void submitBind(){
		try{
			restoreInputs();
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("正在绑定...");
			tipView.setTextColor(Color.parseColor("#333333"));
			valueInput.setEnabled(false);
			codeInput.setEnabled(false);
			codeButton.setEnabled(false);
			submitButton.setEnabled(false);
			
			JSONObject json = new JSONObject();
			if(mode==1)
				json.put("phone", valueInput.getText());
			else
				json.put("email", valueInput.getText());
			json.put("scode", codeInput.getText());
			json.put("uid", pageHost.appConfig.userId);
			json.put("token", pageHost.appConfig.token);
			String bodyJson = json.toString();
			
			// Set Security Header
			httpClient.addHeader("_sfhash", pageHost.appConfig.sign(bodyJson));
			bindRequest = httpClient.post(null, 
					pageHost.appConfig.apiBaseUrl + "bind", 
					new StringEntity(bodyJson, "utf-8"), "text/plain", bindResponse);
		}catch(Exception e){
			restoreInputs();
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("请求失败");
			tipView.setTextColor(Color.parseColor("#ff0000"));
		}
	}
	
	/**
	 * codeButton is enabled only when the number has exactly 11 characters and the label is idle,
	 * so it stays off during a countdown or a pending request. Submit also needs a 4-character
	 * code, so 11 digits with code 123 keeps submit off.
	 */
	static void updatePhoneButtons(){
		if((valueInput.getText().length()==11)&&(codeButton.getText().toString().equals("获取验证码")))
			codeButton.setEnabled(true);
		else
			codeButton.setEnabled(false);
		if((codeInput.getText().length()==4)&&(valueInput.getText().length()==11))
			submitButton.setEnabled(true);
		else
			submitButton.setEnabled(false);
	}
	
	/**
	 * Same rules as updatePhoneButtons, with isValidEmail in place of the 11-character length
	 * test.
	 */
	static void updateEmailButtons(){
		if((isValidEmail(valueInput.getText().toString()))&&(codeButton.getText().toString().equals("获取验证码")))
			codeButton.setEnabled(true);
		else
			codeButton.setEnabled(false);
		if((codeInput.getText().length()==4)&&(isValidEmail(valueInput.getText().toString())))
			submitButton.setEnabled(true);
		else
			submitButton.setEnabled(false);
	}
	
	/**
	 * Enabling submit here is provisional, because the mode's update method that follows
	 * immediately re-decides both buttons from the current text.
	 */
	final void restoreInputs(){
		tipView.setVisibility(View.GONE);
		submitButton.setEnabled(true);
		valueInput.setEnabled(true);
		codeInput.setEnabled(true);
		if(mode==1)
			updatePhoneButtons();
		else
			updateEmailButtons();
	}
	
	/**
	 * A request that was never made leaves its handle null, and the resulting exception is
	 * ignored. Both buttons are forced off after restoreInputs so that the cleared form starts
	 * disabled.
	 */
	public void reset(){
		try{
			bindRequest.cancel(true);
		}catch(Exception e){}
		try{
			codeRequest.cancel(true);
		}catch(Exception e){}
		valueInput.setText("");
		codeInput.setText("");
		restoreInputs();
		submitButton.setEnabled(false);
		codeButton.setEnabled(false);
	}
	
	/**
	 * Does nothing while pageHost is animating. The mode is stored before hint, input type and
	 * length filter are set, so they always match the mode.
	 */
	public void show(int _mode){
		if(!pageHost.isAnimating()){
			inflateViews();
			this.pageHost.switchPage(this.view, "Pbind");
			valueInput.requestFocus();
			mode = _mode;
			if(mode==1){
				titleView.setText("绑定手机");
				valueInput.setHint("输入手机号");
				valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				valueInput.setFilters(phoneFilters);
			}else{
				titleView.setText("绑定邮箱");
				valueInput.setHint("输入邮箱地址");
				valueInput.setInputType(InputType.TYPE_CLASS_TEXT);
				valueInput.setFilters(emailFilters);
			}
			// With flag 0 the keyboard toggles on or off according to its current state.
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
}
