/*
 * Lazily builds the about page the first time it is shown, sizing its status-bar spacer and
 * filling in the version label, then asks the shared PageNavigator to switch to it.
 */
package com.elridex.lkbunko;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AboutUsPage {
    private boolean initialized = false;
    private Activity activity;
    private FrameLayout container;
    private int statusBarHeight;
    public PageNavigator parent;
    public View view;
    private String version;
    public AboutUsPage(Activity p_activity, FrameLayout p_container, int p_statusBarHeight, String _version) {
        activity = p_activity;
        container = p_container;
        statusBarHeight = p_statusBarHeight;
        version = _version;
    }
    private void initView() {
        if (!initialized) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = LayoutInflater.from(activity).inflate(R.layout.page_aboutus, container, false);
            container.addView(view);
            View statusBarBackground = view.findViewById(R.id.statusBarBackground);
            ViewGroup.LayoutParams layoutParams = statusBarBackground.getLayoutParams();
            // Mutates the params object in place before the first layout pass, so the spacer
            // matches the height passed to the constructor.
            layoutParams.height = statusBarHeight;
            ((TextView)view.findViewById(R.id.aboutusVersion)).setText("轻之文库 v" + version);
            initialized = true;
        }
    }
    public void show() {
        // Taps during a page transition are ignored; parent must be set before the first call or
        // this throws.
        if (!parent.isAnimating()) {
            initView();
            parent.switchPage(view, "Paboutus");
        }
    }
}
