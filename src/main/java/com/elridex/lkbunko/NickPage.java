/*
 * Drives the nickname screen. show builds the layout once inside the host container, switches to
 * it and fills the field with the stored nickname. save posts uid, token and the new nick as
 * signed JSON to the nick endpoint, and NickSaveHandler re-enables the controls and applies the
 * result. reset cancels a pending save and clears the field. pageHost must be set before show,
 * since every view, config and container lookup goes through it.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class NickPage{
	
	public PageNavigator pageHost;
	EditText nickInput;
	TextView nickButton;
	TextView nickTip;
	private com.loopj.android.http.AsyncHttpClient httpClient;
	public boolean inited = false;
	public View view;
	private com.loopj.android.http.AsyncHttpResponseHandler saveResponse = new NickSaveHandler(this);
	private com.loopj.android.http.RequestHandle saveRequest;
	
	private TextWatcher textWatcher = new NickTextWatcher(this);
	
	/**
	 * Runs its body only once, guarded by inited; the HTTP client is created here together with
	 * the views.
	 */
	private void initViews(){
		if(!inited){
			httpClient = new com.loopj.android.http.AsyncHttpClient();
			pageHost.activity.getLayoutInflater();
			View pageView = LayoutInflater.from(pageHost.activity).inflate(R.layout.page_nick, pageHost.container, false);
            pageHost.container.addView(pageView);
			pageView.findViewById(R.id.statusBarBackground).getLayoutParams().height = pageHost.statusBarHeight;
			this.view = pageView;
			
			this.nickInput = (EditText) pageView.findViewById(R.id.nickNick);
			nickInput.addTextChangedListener(this.textWatcher);
			nickInput.setOnEditorActionListener(new NickEditorActionListener(this));
			
			this.nickButton = (TextView) pageView.findViewById(R.id.nickBu);
			this.nickTip = (TextView) pageView.findViewById(R.id.nickTip);
			
			this.nickButton.setOnClickListener(new NickSaveClickListener(this));
			
			inited = true;
		}
	}
	
	/**
	 * enableInputs runs first to hide any earlier tip. The field and button are then disabled
	 * while the request is out, and NickSaveHandler re-enables them when the response arrives.
	 */
	final void save(){
		try{
			enableInputs();
			nickTip.setVisibility(View.VISIBLE);
			nickTip.setText("保存中...");
			nickTip.setTextColor(Color.parseColor("#333333"));
			nickInput.setEnabled(false);
			nickButton.setEnabled(false);
			
			JSONObject json = new JSONObject();
			json.put("uid", pageHost.appConfig.userId);
			json.put("token", pageHost.appConfig.token);
			json.put("nick", this.nickInput.getText());
			String bodyJson = json.toString();
			
			// Set Security Header
			httpClient.addHeader("_sfhash", pageHost.appConfig.sign(bodyJson));
			saveRequest = httpClient.post(null, 
					new StringBuilder(String.valueOf(pageHost.appConfig.apiBaseUrl)).append("nick").toString(), 
					new StringEntity(bodyJson, "utf-8"), "text/plain", saveResponse);
		}catch(Exception e){
			enableInputs();
			nickTip.setVisibility(View.VISIBLE);
			nickTip.setText("请求失败");
			nickTip.setTextColor(Color.parseColor("#ff0000"));
		}
	}
	
	final void enableInputs(){
		nickTip.setVisibility(View.GONE);
		nickButton.setEnabled(true);
		nickInput.setEnabled(true);
	}
	
	/**
	 * A save that was never started leaves saveRequest null; the exception from cancel is ignored.
	 * The button is left disabled after the inputs are restored.
	 */
	public void reset(){
		try{
			saveRequest.cancel(true);
		}catch(Exception e){}
		nickInput.setText("");
		enableInputs();
		nickButton.setEnabled(false);
	}
	
	/**
	 * Skipped while the host animates. The stored nickname is written into the field after the
	 * page switch.
	 */
	public void show(){
		if(!pageHost.isAnimating()){
			initViews();
			pageHost.switchPage(this.view, "Pnick");
			nickInput.setText(pageHost.appConfig.nickName);
		}
	}
	
}
