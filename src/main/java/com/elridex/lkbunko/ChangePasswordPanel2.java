/*
 * Builds and drives the page where the user sets a new password after the forgotten-password
 * check. The view is inflated on the first show() and then kept in the container. pageManager must
 * be assigned before show() or submitChange, since both read it. Both listeners attached in
 * ensureViewInflated compare the two fields and call submitChange. submitChange posts token, scode
 * and the new password to "change_forget" with a signed header, and ChangePasswordCallback handles
 * the reply. reset cancels a pending request and clears the fields.
 */
package com.elridex.lkbunko;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ChangePasswordPanel2 {
	/**
	 * View为添加的页面根视图, manager为页面切换管理器对象
	 */
	public View rootView;	
	public PageNavigator pageManager;
	
	/**
	 * 修改密码的密码输入框
	 */
	EditText passwordInput;
	/**
	 * 修改密码的密码确认输入框
	 */
	EditText rePasswordInput;
	/**
	 * 用户忘记密码的account提示文字部分
	 */
	private TextView userLabel;
	/**
	 * 提示文字视图
	 */
	TextView tipView;
	
	/**
	 * 设置的提交按钮
	 */
	private TextView submitButton;
	
	Activity activity;
	private FrameLayout container;
	/**
	 * Applied as the height of the statusBarBackground view so the page content starts below the
	 * system status bar.
	 */
	private int statusBarHeight;
	private com.loopj.android.http.AsyncHttpClient httpClient;
	/**
	 * Handle of the latest change request, kept so reset can cancel it; it stays null until
	 * submitChange runs, and reset's catch absorbs that case.
	 */
	private com.loopj.android.http.RequestHandle changeRequest;
	private InputMethodManager inputMethodManager;
	
	/**
	 * 页面根视图是否加载的标记
	 */
	private boolean viewInflated = false;
	public ChangePasswordPanel2(Activity activity, FrameLayout container, int statusBarHeight) {
		this.activity = activity;
		this.container = container;
		this.statusBarHeight = statusBarHeight;
		httpClient = new com.loopj.android.http.AsyncHttpClient();
		inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	/**
	 * Field initializers run before the constructor body, so both listener objects exist by the
	 * time ensureViewInflated attaches them.
	 */
	private TextWatcher inputWatcher = new AccountInputWatcher2(this);
	private com.loopj.android.http.AsyncHttpResponseHandler changeCallback = new ChangePasswordCallback(this);
	private void ensureViewInflated() {
		if (!viewInflated) {
			activity.getLayoutInflater();
			// Inflated with attachToRoot false and added explicitly on the next line, so rootView
			// is the page's own root and not the container.
			rootView = LayoutInflater.from(activity).inflate(R.layout.page_forget_change, container, false);
			container.addView(rootView);
			rootView.findViewById(R.id.statusBarBackground).getLayoutParams().height = statusBarHeight;
			
			userLabel = (TextView) rootView.findViewById(R.id.forgetUser);
			tipView = (TextView) rootView.findViewById(R.id.forgetChangeTip);
			submitButton = (TextView) rootView.findViewById(R.id.forgetChangeBu);
			passwordInput = (EditText) rootView.findViewById(R.id.forgetChangePass);
			rePasswordInput = (EditText) rootView.findViewById(R.id.forgetChangeRePass);
			
			// One watcher instance listens to both fields, so an edit in either one triggers it.
			passwordInput.addTextChangedListener(inputWatcher);
			rePasswordInput.addTextChangedListener(inputWatcher);
			// The two fields are compared on submit: in PasswordSubmitListener2 for the confirm
			// field's editor action and in PasswordConfirmListener for the button.
			rePasswordInput.setOnEditorActionListener(new PasswordSubmitListener2(this));
			
			submitButton.setOnClickListener(new PasswordConfirmListener(this));
			
			// Set last so later calls skip inflation and never add a second copy of the view to
			// the container.
			viewInflated = true;
		}
	}
	/**
	 * 更新设置按钮的状态
	 */
	final void updateSubmitState() {
		// Submit is allowed only when both fields are non-empty; whether they are equal is checked
		// only on submit.
		if (passwordInput.getText().length() > 0 && rePasswordInput.getText().length() > 0) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}
	/**
	 * 提交密码修改
	 */
	final void submitChange() {
		try {
			// Puts the tip and controls into a known state before showing the pending message and
			// locking the form.
			enableInputs();
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("提交中...");
			tipView.setTextColor(Color.parseColor("#333333"));
			
			// Controls stay locked while the request is in flight; the callback's enableInputs
			// unlocks them.
			submitButton.setEnabled(false);
			passwordInput.setEnabled(false);
			rePasswordInput.setEnabled(false);
			
			JSONObject jo = new JSONObject();
			// token comes from SendCodeCallback and scode from VerifyCodeCallback, both stored in
			// appConfig during the earlier step.
			jo.put("token", pageManager.appConfig.token);
			jo.put("scode", pageManager.appConfig.scode);
			jo.put("pass", passwordInput.getText());
			String json = jo.toString();
			// The signature is computed over this exact JSON string, so the body must be sent
			// unchanged after signing.
			httpClient.addHeader("_sfhash", pageManager.appConfig.sign(json));
			changeRequest = httpClient.post(null, pageManager.appConfig.apiBaseUrl + "change_forget", 
					new StringEntity(json, "utf-8"), "text/plain", changeCallback);
		} catch (Exception e) {
			enableInputs();
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("请求失败");
			tipView.setTextColor(Color.parseColor("#ff0000"));
		}
	}
	/**
	 * 隐藏提示并恢复所有输入
	 */
	final void enableInputs() {
		tipView.setVisibility(View.GONE);
		submitButton.setEnabled(true);
		passwordInput.setEnabled(true);
		rePasswordInput.setEnabled(true);
	}
	/**
	 * 取消请求并清空输入
	 */
	public void reset() {
		try {
			// If no request was ever made, changeRequest is null and the resulting exception is
			// swallowed.
			changeRequest.cancel(true);
		} catch (Exception e) {
			
		}
		passwordInput.setText("");
		rePasswordInput.setText("");
		enableInputs();
		// Disabled after enableInputs because both fields are now empty, matching the rule in
		// updateSubmitState.
		submitButton.setEnabled(false);
	}
	/**
	 * 显示本页面
	 */
	public void show() {
		// Ignored while a page transition is running, so taps during an animation do nothing.
		if (!pageManager.isAnimating()) {
			ensureViewInflated();
			pageManager.switchPage(rootView, "PforgetChange");
			// Shows the account stored in appConfig by VerifyCodeCallback.
			userLabel.setText(pageManager.appConfig.account);
			passwordInput.requestFocus();
			// Toggles the soft keyboard for the focused password field.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
