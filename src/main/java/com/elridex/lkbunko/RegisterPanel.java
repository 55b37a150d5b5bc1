/*
 * Drives the registration screen. show inflates the layout once, switches the navigator to it and
 * requests a captcha token through pre_reg. A shared text watcher keeps submit usable only while
 * all four fields hold text. Submitting disables the form and posts a signed reg request;
 * RegResponseHandler then resets the form and shows the outcome. reset cancels pending requests
 * and clears the fields.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elridex.lib.Settings2;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Registration page. The view is inflated on first show, and navigator and settings must be set
 * before show is called.
 */
public class RegisterPanel
{
  /**
   * Static so PreRegResponseHandler can load the captcha into it; each inflate overwrites it with
   * that panel's view.
   */
  static ImageView captchaImage;
  private FrameLayout container;
  private com.loopj.android.http.AsyncHttpClient httpClient;
  /**
   * Request handles kept so reset can cancel in-flight calls; they stay null until the first
   * request, and reset's catch absorbs that.
   */
  private com.loopj.android.http.RequestHandle preRegRequest;
  private com.loopj.android.http.RequestHandle regRequest;
  private EditText captchaInput;
  DisplayImageOptions imageOptions;
  private TextWatcher textWatcher;
  /**
   * Guards inflateView so the layout is added to the container only once.
   */
  private boolean inflated;
  private int statusBarHeight;
  public Settings2 settings;
  private DisplayMetrics displayMetrics;
  public PageNavigator navigator;
  private TextView submitButton;
  protected ImageLoader imageLoader;
  public View view;
  EditText userInput;
  EditText passInput;
  EditText rePassInput;
  TextView tipView;
  Activity activity;
  private com.loopj.android.http.AsyncHttpResponseHandler preRegHandler;
  private com.loopj.android.http.AsyncHttpResponseHandler regHandler;
  
  @SuppressLint({"InflateParams"})
  public RegisterPanel(Activity activity, FrameLayout container, int statusBarHeight)
  {
    inflated = false;
    textWatcher = new RegisterTextWatcher(this);
    preRegHandler = new PreRegResponseHandler(this);
    regHandler = new RegResponseHandler(this);
    this.activity = activity;
    this.container = container;
    this.statusBarHeight = statusBarHeight;
    displayMetrics = activity.getResources().getDisplayMetrics();
    httpClient = new com.loopj.android.http.AsyncHttpClient();
    imageLoader = ImageLoader.getInstance();
    // The captcha image is cached neither on disk nor in memory, so each token loads a fresh
    // image; RGB_565 uses 2 bytes per pixel.
    imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(false).cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();
  }
  
  private void inflateView()
  {
    if (!inflated)
    {
      activity.getLayoutInflater();
      // Inflated with attachToRoot false so the container supplies layout params, and then added
      // to the container explicitly below.
      view = LayoutInflater.from(activity).inflate(R.layout.page_reg, container, false);
      container.addView(view);
      // Sizes the status bar spacer to the height given to the constructor.
      view.findViewById(R.id.statusBarBackground).getLayoutParams().height = statusBarHeight;
      submitButton = ((TextView)view.findViewById(R.id.regBu));
      tipView = ((TextView)view.findViewById(R.id.regTip));
      captchaImage = ((ImageView)view.findViewById(R.id.regScodeBu));
      userInput = ((EditText)view.findViewById(R.id.regUser));
      // One watcher is shared by all four fields, so a change in any of them re-evaluates the
      // submit state.
      userInput.addTextChangedListener(textWatcher);
      passInput = ((EditText)view.findViewById(R.id.regPass));
      passInput.addTextChangedListener(textWatcher);
      rePassInput = ((EditText)view.findViewById(R.id.regRePass));
      rePassInput.addTextChangedListener(textWatcher);
      captchaInput = ((EditText)view.findViewById(R.id.regScode));
      captchaInput.addTextChangedListener(textWatcher);
      // Width is the screen width minus 198 dp; e.g. 1080 px at density 3 gives 1080 - 594 = 486
      // px.
      captchaInput.getLayoutParams().width = (displayMetrics.widthPixels - (int)(198.0F * displayMetrics.density));
      captchaImage.setOnClickListener(new CaptchaClickListener(this));
      submitButton.setOnClickListener(new RegSubmitClickListener(this));
      captchaInput.setOnEditorActionListener(new RegEditorActionListener(this));
      inflated = true;
    }
  }
  
  /**
   * Enables submit only when every field has at least one character; lengths and matching
   * passwords are checked elsewhere.
   */
  final void updateSubmitState()
  {
    if ((userInput.getText().length() > 0) && (passInput.getText().length() > 0) && (rePassInput.getText().length() > 0) && (captchaInput.getText().length() > 0)) {
      submitButton.setEnabled(true);
    } else {
      submitButton.setEnabled(false);
    }
  }
  
  /**
   * Submit always ends enabled here; reset disables it again afterwards.
   */
  final void resetFormState()
  {
    tipView.setVisibility(View.GONE);
    submitButton.setEnabled(true);
    userInput.setEnabled(true);
    passInput.setEnabled(true);
    rePassInput.setEnabled(true);
    captchaInput.setEnabled(true);
  }
  
  /**
   * Clears the previous captcha image before the new token arrives. If the request cannot be
   * built, a toast shows and the navigator goes back.
   */
  final void requestCaptcha()
  {
    captchaImage.setImageResource(R.drawable.empty);
    try
    {
      JSONObject json = new JSONObject();
      json.put("token", settings.token);
      String body = json.toString();
      // The header is computed from this exact body string, so the body must not change between
      // signing and posting.
      httpClient.addHeader("_sfhash", settings.sign(body));
      preRegRequest = httpClient.post(null, settings.apiBaseUrl + "pre_reg", new StringEntity(body, "utf-8"), "text/plain", preRegHandler);
    }
    catch (Exception e)
    {
      Toast.makeText(activity, "服务器错误", Toast.LENGTH_LONG).show();
      navigator.back(true);
    }
  }
  
  final void submitRegistration()
  {
    try
    {
      // Clears any earlier tip before the in-progress text shows; every control then stays
      // disabled until RegResponseHandler resets them.
      resetFormState();
      tipView.setVisibility(View.VISIBLE);
      tipView.setText("注册中...");
      tipView.setTextColor(Color.parseColor("#333333"));
      submitButton.setEnabled(false);
      userInput.setEnabled(false);
      passInput.setEnabled(false);
      rePassInput.setEnabled(false);
      captchaInput.setEnabled(false);
      JSONObject json = new JSONObject();
      json.put("token", settings.token);
      // The Editable values are put into the JSON as they are, and toString writes their text as
      // strings.
      json.put("user", userInput.getText());
      json.put("pass", passInput.getText());
      json.put("scode", captchaInput.getText());
      String body = json.toString();
      httpClient.addHeader("_sfhash", settings.sign(body));
      regRequest = httpClient.post(null, settings.apiBaseUrl + "reg", new StringEntity(body, "utf-8"), "text/plain", regHandler);
    }
    catch (Exception e)
    {
      resetFormState();
      tipView.setVisibility(View.VISIBLE);
      tipView.setText("请求失败");
      tipView.setTextColor(Color.parseColor("#ff0000"));
    }
  }
  
  /**
   * Must run after the view has been inflated, since it writes to the input fields. Null request
   * handles or failed cancels are ignored.
   */
  public void reset()
  {
    try
    {
      regRequest.cancel(true);
    }
    catch (Exception ignored) {}
    try
    {
      preRegRequest.cancel(true);
    }
    catch (Exception ignored) {}
    userInput.setText("");
    passInput.setText("");
    rePassInput.setText("");
    captchaInput.setText("");
    resetFormState();
    // All fields are now empty, so submit ends disabled even though resetFormState enabled it.
    submitButton.setEnabled(false);
  }
  
  public void show()
  {
    // Ignored while navigator.isAnimating() is true. Every show fetches a fresh captcha.
    if (!navigator.isAnimating())
    {
      inflateView();
      navigator.switchPage(view, "Preg");
      userInput.requestFocus();
      requestCaptcha();
    }
  }
}
