/*
 * Builds and drives the change-password page. The layout is inflated and added to the container on
 * the first show. A watcher on the three fields enables submit only when all of them are
 * non-empty. The button and the repeat field's editor action both check that the new passwords
 * match before calling submit. submit locks the form and posts a signed JSON body, and
 * ChangePasswordResponseHandler later unlocks it.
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ChangePasswordPanel {
    /**
     * Not set by the constructor and must be assigned before show. show, and the handler's popPage
     * call, use it.
     */
    public PageNavigator navigator;
    /**
     * Supplies token, userId, userName, sign and apiBaseUrl to submit. It must be assigned before
     * the first submit.
     */
    public com.elridex.lib.Settings2 api;
    public RegisterPanel registerPanel;
    public ForgetPasswordPanel forgetPanel;
    public View rootView;
    Activity activity;
    TextView tipText;
    EditText newPassField;
    EditText repeatPassField;
    /**
     * Guards inflateView so the page is added to the container only once. updateSubmitState,
     * submit, resetState and clear all use the views, so show must have run first.
     */
    private boolean inflated = false;
    /**
     * Holds the last post so clear can cancel it. It is null before the first submit, and clear
     * then swallows the resulting exception.
     */
    private RequestHandle request;
    private FrameLayout container;
    private EditText oldPassField;
    private TextView submitButton;
    private int statusBarHeight;
    private InputMethodManager inputManager;
    private TextWatcher watcher = new PasswordTextWatcher(this);
    private AsyncHttpResponseHandler responseHandler = new ChangePasswordResponseHandler(this);
    /**
     * One client serves every request. Each submit overwrites the _sfhash header stored on it.
     */
    private AsyncHttpClient client;

    public ChangePasswordPanel(Activity activity, FrameLayout container, int statusBarHeight) {
        this.activity = activity;
        this.container = container;
        this.statusBarHeight = statusBarHeight;
        this.client = new AsyncHttpClient();
        this.inputManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void inflateView() {
        if (!this.inflated) {
            this.activity.getLayoutInflater();
            this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.page_change, this.container, false);
            this.container.addView(this.rootView);
            // The page's status-bar strip takes the height passed to the constructor.
            this.rootView.findViewById(R.id.statusBarBackground).getLayoutParams().height = this.statusBarHeight;
            this.tipText = (TextView) this.rootView.findViewById(R.id.changeTip);
            this.submitButton = (TextView) this.rootView.findViewById(R.id.changeBu);
            this.oldPassField = (EditText) this.rootView.findViewById(R.id.changeOldPass);
            this.newPassField = (EditText) this.rootView.findViewById(R.id.changePass);
            this.repeatPassField = (EditText) this.rootView.findViewById(R.id.changeRePass);
            this.oldPassField.addTextChangedListener(this.watcher);
            this.newPassField.addTextChangedListener(this.watcher);
            this.repeatPassField.addTextChangedListener(this.watcher);
            this.repeatPassField.setOnEditorActionListener(new PasswordEditorActionListener(this));
            this.submitButton.setOnClickListener(new PasswordSubmitListener(this));
            this.inflated = true;
        }
    }

    final void updateSubmitState() {
        // Only emptiness is checked here. The click and editor-action listeners check that the
        // passwords match.
        if (this.oldPassField.getText().length() > 0 && this.newPassField.getText().length() > 0 && this.repeatPassField.getText().length() > 0) {
            this.submitButton.setEnabled(true);
        } else {
            this.submitButton.setEnabled(false);
        }
    }

    final void submit() {
        try {
            // resetState hides any earlier tip. The form then stays locked until the response
            // handler calls resetState again.
            resetState();
            this.tipText.setVisibility(View.VISIBLE);
            this.tipText.setText("提交中...");
            this.tipText.setTextColor(Color.parseColor("#333333"));
            this.submitButton.setEnabled(false);
            this.oldPassField.setEnabled(false);
            this.newPassField.setEnabled(false);
            this.repeatPassField.setEnabled(false);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", this.api.token);
            jsonObject.put("uid", this.api.userId);
            jsonObject.put("user", this.api.userName);
            jsonObject.put("pass", this.newPassField.getText());
            jsonObject.put("oldpass", this.oldPassField.getText());
            String body = jsonObject.toString();
            // The header signs the exact body string that is posted, so the body must not change
            // after signing.
            this.client.addHeader("_sfhash", this.api.sign(body));
            // The request is sent with a null Context and content type text/plain. Its handle is
            // kept so clear can cancel it.
            this.request = this.client.post(null, this.api.apiBaseUrl + "change_pass", new StringEntity(body, "utf-8"), "text/plain", this.responseHandler);
        } catch (Exception e) {
            // Any exception while building or sending re-enables the form and shows a red failure
            // tip.
            resetState();
            this.tipText.setVisibility(View.VISIBLE);
            this.tipText.setText("请求失败");
            this.tipText.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    final void resetState() {
        this.tipText.setVisibility(View.GONE);
        this.submitButton.setEnabled(true);
        this.oldPassField.setEnabled(true);
        this.newPassField.setEnabled(true);
        this.repeatPassField.setEnabled(true);
    }

    public void clear() {
        try {
            // Cancels any request in flight so its handler does not update the page after it is
            // cleared.
            this.request.cancel(true);
        } catch (Exception e) {
        }

        this.oldPassField.setText("");
        this.newPassField.setText("");
        this.repeatPassField.setText("");
        resetState();
        // resetState enables submit, so it is disabled again here to match the now-empty fields.
        this.submitButton.setEnabled(false);
    }

    public void show() {
        // Does nothing while navigator is animating.
        if (!this.navigator.isAnimating()) {
            inflateView();
            this.navigator.switchPage(this.rootView, "Pchange");
            // toggleSoftInput flips the keyboard state. If the keyboard is already showing, show
            // may therefore hide it.
            this.oldPassField.requestFocus();
            this.inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
