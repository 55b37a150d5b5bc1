/*
 * Builds the login page lazily, wires its fields and buttons, and posts the credentials to the
 * account's "login" endpoint. createLoginView inflates the layout once and must run, through
 * showLogin, before submitLogin, restoreForm, reset, fillUser or updateSubmitState touch the
 * views. LoginTextWatcher keeps the login button enabled only while both fields have text, and
 * LoginResponseHandler applies the reply. The public host, account, bookshelfPage and myPage
 * fields must be set before a reply arrives.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elridex.lib.Settings2;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoginPanel {

	Activity activity;
	private FrameLayout container;
	private int statusBarHeight;
	private DisplayMetrics metrics;

	public PageNavigator host;
	public View loginView;
	/**
	 * Guards createLoginView so the layout is inflated and added to the container only once.
	 */
	private boolean viewCreated = false;
	public Settings2 account;
	public BookshelfPage bookshelfPage;
	public MyPage myPage;
	public RegisterPanel registerPanel;
	public ForgetPasswordPanel forgetPanel;

	/**
	 * Kept so that reset can cancel an in-flight login.
	 */
	private com.loopj.android.http.RequestHandle requestHandle;
	private com.loopj.android.http.AsyncHttpClient httpClient;
	/**
	 * One handler and one watcher are shared by every request and by both fields.
	 */
	private com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new LoginResponseHandler(this);
	private TextWatcher textWatcher = new LoginTextWatcher(this);
	private EditText userInput;
	private EditText passInput;
	private TextView forgetButton;
	TextView tipText;
	InputMethodManager inputMethod;
	private TextView loginButton;
	private TextView registerButton;

	@SuppressLint("InflateParams")
	public LoginPanel(Activity activity, FrameLayout container, int statusBarHeight) {
		this.activity = activity;
		this.container = container;
		this.statusBarHeight = statusBarHeight;
		metrics = activity.getResources().getDisplayMetrics();
		httpClient = new com.loopj.android.http.AsyncHttpClient();
		inputMethod = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void createLoginView() {
		if (!viewCreated) {
			activity.getLayoutInflater();
			loginView = LayoutInflater.from(activity).inflate(R.layout.page_login, container, false);
			container.addView(loginView);

			// The status-bar spacer takes the height passed to the constructor, so the page sits
			// below the status bar.
			loginView.findViewById(R.id.statusBarBackground).getLayoutParams().height = statusBarHeight;

			loginButton = (TextView) loginView.findViewById(R.id.loginBu);
			registerButton = (TextView) loginView.findViewById(R.id.loginRegBu);
			// Each button takes half of the screen width less 48 dp, e.g. (1080 - 48×3) × 0.5 =
			// 468 px at density 3.
			loginButton.getLayoutParams().width = registerButton.getLayoutParams().width
				= (int) ((metrics.widthPixels - 48 * metrics.density) * 0.5f);

			tipText = (TextView) loginView.findViewById(R.id.loginUserTip);
			userInput = (EditText) loginView.findViewById(R.id.loginUser);
			passInput = (EditText) loginView.findViewById(R.id.loginPass);

			userInput.addTextChangedListener(textWatcher);
			passInput.addTextChangedListener(textWatcher);
			passInput.setOnEditorActionListener(new LoginEditorActionListener(this));

			forgetButton = (TextView) loginView.findViewById(R.id.loginForget);

			loginButton.setOnClickListener(new HostActionClickListener(this));
			registerButton.setOnClickListener(new HostBActionClickListener(this));
			forgetButton.setOnClickListener(new HostDActionClickListener(this));
			viewCreated = true;
		}
	}

	final void submitLogin() {
		try {
			// Restoring first hides any old tip. The fields and buttons are then disabled until
			// the reply calls restoreForm.
			restoreForm();
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("登录中...");
			tipText.setTextColor(Color.parseColor("#333333"));
			userInput.setEnabled(false);
			passInput.setEnabled(false);
			loginButton.setEnabled(false);
			registerButton.setEnabled(false);
			JSONObject payload = new JSONObject();
			payload.put("user", userInput.getText());
			payload.put("pass", passInput.getText());
			payload.put("token", account.token);
			// The payload is serialized once, so the _sfhash header is signed over exactly the
			// string sent as the body.
			String payloadString = payload.toString();
			httpClient.addHeader("_sfhash", account.sign(payloadString));
			requestHandle = httpClient.post(null, account.apiBaseUrl + "login", new StringEntity(payloadString, "utf-8"), "text/plain",
				responseHandler);
		} catch (Exception e) {
			restoreForm();
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("请求失败");
			tipText.setTextColor(Color.parseColor("#ff0000"));
		}
	}

	final void restoreForm() {
		tipText.setVisibility(View.GONE);
		loginButton.setEnabled(true);
		registerButton.setEnabled(true);
		userInput.setEnabled(true);
		passInput.setEnabled(true);
	}

	final void updateSubmitState() {
		if (userInput.getText().length() > 0 && passInput.getText().length() > 0) {
			loginButton.setEnabled(true);
		} else {
			loginButton.setEnabled(false);
		}
	}

	public void reset() {
		try {
			requestHandle.cancel(true);
		} catch (Exception e) { }
		userInput.setText("");
		passInput.setText("");
		restoreForm();
		// The button is disabled after restoreForm because both fields were just emptied.
		loginButton.setEnabled(false);
	}

	public void fillUser(String user) {
		userInput.setText(user);
		passInput.requestFocus();
		inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showLogin() {
		// A call made while the navigator animates does nothing.
		if (host.isAnimating()) return;
		createLoginView();
		host.switchPage(loginView, "Plogin");
		userInput.requestFocus();
		inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
