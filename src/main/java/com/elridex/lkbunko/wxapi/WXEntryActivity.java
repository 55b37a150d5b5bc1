/*
 * Takes all of its behavior from the Umeng WeChat callback base activity.
 */
package com.elridex.lkbunko.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
