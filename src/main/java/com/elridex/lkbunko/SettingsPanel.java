/*
 * Builds and drives the settings page. On the first show it inflates the page and a
 * reading-background popup, and wires each row to a listener that edits the shared settings
 * object. Every show then copies the settings into the row widgets. Row views are package fields,
 * so those listeners can update the switch at child 1 of a row after toggling a flag. The popup
 * keeps the pending choice in radioIndex: selectRbg moves only the radio marks, while applyRbg can
 * also update the summary row.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elridex.lib.SwitchCheckbox;

public class SettingsPanel {
	/**
	 * Parent view that the inflated settings page is added to.
	 */
	private FrameLayout container;
	/**
	 * Page switcher used by show and by the global night toggle. The constructor leaves it null,
	 * so it must be set before show.
	 */
	public PageNavigator host;
	public View settingView;
	/**
	 * Shared settings, read by syncSettings and changed and saved by the row listeners. It must be
	 * set before show.
	 */
	public com.elridex.lib.Settings2 settings;
	Activity activity;
	/**
	 * Guards createView so that inflation and listener wiring happen once.
	 */
	private boolean created;
	/**
	 * Dismiss handler shared by the popup's cancel button and its root view. It is created in the
	 * constructor, before createView uses it.
	 */
	private View.OnClickListener cancelListener;
	private int statusBarHeight;
	/**
	 * Summary row on the settings page, with the current background's name at child 1 and its icon
	 * at child 2.
	 */
	private RelativeLayout rbgRow;
	RelativeLayout readVolRow;
	RelativeLayout readLandRow;
	RelativeLayout readDeepRow;
	RelativeLayout readTroditionalRow;
	RelativeLayout readLefthandRow;
	/**
	 * Full-screen popup that holds the background choices; it stays null until createView runs.
	 */
	PopupWindow popup;
	/**
	 * Choice rows inside the popup, each with its radio image at child 1.
	 */
	private RelativeLayout rbgWRow;
	private RelativeLayout rbgYRow;
	private RelativeLayout rbgGRow;
	private RelativeLayout rbgBRow;
	private RelativeLayout rbgHRow;
	private RelativeLayout rbgERow;
	/**
	 * Index of the choice last marked in the popup; applyRbg sets it, and so does selectRbg
	 * through it.
	 */
	int radioIndex;
	RelativeLayout loadImageRow;
	RelativeLayout autoCacheRow;
	RelativeLayout readPageRow;
	RelativeLayout readRollRow;
	RelativeLayout newNoticeRow;
	RelativeLayout noAnimeRow;
	RelativeLayout noPageAnimeRow;
	RelativeLayout globalNightRow;
	View globalNightView;
	RelativeLayout bakaRow;
	RelativeLayout historyRow;

	public boolean visible = false;

	/**
	 * Marks a choice in the popup without touching the summary row. For example, selectRbg(3)
	 * turns on the B row's radio and leaves the summary unchanged.
	 */
	final void selectRbg(int index) {
		applyRbg(index, false);
	}

	/**
	 * Clears all six radio marks, then sets the one for index. With applyEverything true, the
	 * summary row's text and icon change as well. Index 4 maps to the E row and 5 to the H row.
	 * Any index outside 0 to 5 falls to the default case and marks W, while radioIndex keeps the
	 * value it was given.
	 */
	final void applyRbg(int index, boolean applyEverything) {
		radioIndex = index;
		((ImageView)rbgWRow.getChildAt(1)).setImageResource(R.drawable.radio_off);
		((ImageView)rbgYRow.getChildAt(1)).setImageResource(R.drawable.radio_off);
		((ImageView)rbgGRow.getChildAt(1)).setImageResource(R.drawable.radio_off);
		((ImageView)rbgBRow.getChildAt(1)).setImageResource(R.drawable.radio_off);
		((ImageView)rbgHRow.getChildAt(1)).setImageResource(R.drawable.radio_off);
		((ImageView)rbgERow.getChildAt(1)).setImageResource(R.drawable.radio_off);
		switch(index) {
			case 0:
			default:
				{
					((ImageView)rbgWRow.getChildAt(1)).setImageResource(R.drawable.radio_on);
					if(applyEverything) {
						((TextView)rbgRow.getChildAt(1)).setText(R.string.rbg_w);
						((ImageView)rbgRow.getChildAt(2)).setImageResource(R.drawable.rbgi_w);
					}
				}
				break;
			case 1:
				{
					((ImageView)rbgYRow.getChildAt(1)).setImageResource(R.drawable.radio_on);
					if(applyEverything) {
						((TextView)rbgRow.getChildAt(1)).setText(R.string.rbg_y);
						((ImageView)rbgRow.getChildAt(2)).setImageResource(R.drawable.rbgi_y);
					}
				}
				break;
			case 2:
				{
					((ImageView)rbgGRow.getChildAt(1)).setImageResource(R.drawable.radio_on);
					if(applyEverything) {
						((TextView)rbgRow.getChildAt(1)).setText(R.string.rbg_g);
						((ImageView)rbgRow.getChildAt(2)).setImageResource(R.drawable.rbgi_g);
					}
				}
				break;
			case 3:
				{
					((ImageView)rbgBRow.getChildAt(1)).setImageResource(R.drawable.radio_on);
					if(applyEverything) {
						((TextView)rbgRow.getChildAt(1)).setText(R.string.rbg_b);
						((ImageView)rbgRow.getChildAt(2)).setImageResource(R.drawable.rbgi_b);
					}
				}
				break;
			case 4:
				{
					((ImageView)rbgERow.getChildAt(1)).setImageResource(R.drawable.radio_on);
					if(applyEverything) {
						((TextView)rbgRow.getChildAt(1)).setText(R.string.rbg_e);
						((ImageView)rbgRow.getChildAt(2)).setImageResource(R.drawable.rbgi_e);
					}
				}
				break;
			case 5:
				{
					((ImageView)rbgHRow.getChildAt(1)).setImageResource(R.drawable.radio_on);
					if(applyEverything) {
						((TextView)rbgRow.getChildAt(1)).setText(R.string.rbg_h);
						((ImageView)rbgRow.getChildAt(2)).setImageResource(R.drawable.rbgi_h);
					}
				}
				break;
		}
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private void createView() {
		// Runs once; later calls reuse the views built here.
		if(!created) {
			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			// Inflated with the container for layout params but not attached; it is added by hand
			// on the next line.
			settingView = layoutInflater.inflate(R.layout.page_setting, container, false);
			container.addView(settingView);
			// The status bar strip takes the height passed to the constructor.
			settingView.findViewById(R.id.statusBarBackground).getLayoutParams().height = statusBarHeight;
			readRollRow = (RelativeLayout) settingView.findViewById(R.id.settingReadRoll);
			readRollRow.setOnClickListener(new RollModeClickListener(this));
			readPageRow = (RelativeLayout) settingView.findViewById(R.id.settingReadPage);
			readPageRow.setOnClickListener(new PageModeClickListener(this));
			readVolRow = (RelativeLayout) settingView.findViewById(R.id.settingReadVol);
			readVolRow.setOnClickListener(new FirstSwitchClickListener(this));
			readLandRow = (RelativeLayout) settingView.findViewById(R.id.settingReadLand);
			readLandRow.setOnClickListener(new RestartNoticeSwitchClickListener(this));
			readDeepRow = (RelativeLayout) settingView.findViewById(R.id.settingReadDeep);
			readDeepRow.setOnClickListener(new ReaderRestartSwitchClickListener(this));
			readTroditionalRow = (RelativeLayout) settingView.findViewById(R.id.settingReadTroditional);
			readTroditionalRow.setOnClickListener(new ReloadSwitchClickListener(this));
			readLefthandRow = (RelativeLayout) settingView.findViewById(R.id.settingReadLefthand);
			readLefthandRow.setOnClickListener(new ThirdSwitchClickListener(this));
			rbgRow = (RelativeLayout) settingView.findViewById(R.id.settingRbg);
			rbgRow.setOnClickListener(new ShowPopupClickListener(this));
			loadImageRow = (RelativeLayout) settingView.findViewById(R.id.settingLoadImage);
			loadImageRow.setOnClickListener(new LoadImageToggleListener(this));
			autoCacheRow = (RelativeLayout) settingView.findViewById(R.id.settingAutoCache);
			autoCacheRow.setOnClickListener(new AutoCacheToggleListener(this));
			newNoticeRow = (RelativeLayout) settingView.findViewById(R.id.settingNewNotice);
			newNoticeRow.setOnClickListener(new NewNoticeToggleListener(this));
			bakaRow = (RelativeLayout) settingView.findViewById(R.id.settingBaka);
			bakaRow.setOnClickListener(new BakaToggleListener(this));
			noAnimeRow = (RelativeLayout) settingView.findViewById(R.id.settingNoAnime);
			noAnimeRow.setOnClickListener(new NoAnimeToggleListener(this));
			noPageAnimeRow = (RelativeLayout) settingView.findViewById(R.id.settingNoPageAnime);
			noPageAnimeRow.setOnClickListener(new NoPageAnimeToggleListener(this));
			globalNightRow = (RelativeLayout) settingView.findViewById(R.id.settingGlobalNight);
			globalNightRow.setOnClickListener(new GlobalNightToggleListener(this));
			historyRow = (RelativeLayout) settingView.findViewById(R.id.settingHistory);
			historyRow.setOnClickListener(new HistoryToggleListener(this));
			// Inflated with no parent, because the PopupWindow hosts it.
			View rbgPopupView = layoutInflater.inflate(R.layout.rbg_popup, null);
			// Cancel and the popup's root view share one listener, and that listener dismisses the
			// popup.
			rbgPopupView.findViewById(R.id.rbgCancel).setOnClickListener(cancelListener);
			rbgPopupView.findViewById(R.id.rbgPopup).setOnClickListener(cancelListener);
			rbgPopupView.findViewById(R.id.rbgOk).setOnClickListener(new ApplyModeClickListener(this));
			globalNightView = rbgPopupView.findViewById(R.id.globalNight);
			rbgWRow = (RelativeLayout) rbgPopupView.findViewById(R.id.rbgW);
			rbgYRow = (RelativeLayout) rbgPopupView.findViewById(R.id.rbgY);
			rbgGRow = (RelativeLayout) rbgPopupView.findViewById(R.id.rbgG);
			rbgBRow = (RelativeLayout) rbgPopupView.findViewById(R.id.rbgB);
			rbgHRow = (RelativeLayout) rbgPopupView.findViewById(R.id.rbgH);
			rbgERow = (RelativeLayout) rbgPopupView.findViewById(R.id.rbgE);
			rbgWRow.setOnClickListener(new SelectTab0ClickListener(this));
			rbgYRow.setOnClickListener(new SelectTab1ClickListener(this));
			rbgGRow.setOnClickListener(new SelectTab2ClickListener(this));
			rbgBRow.setOnClickListener(new SelectTab3ClickListener(this));
			// The H and E rows are wired to indexes 5 and 4, matching the case order in applyRbg.
			rbgHRow.setOnClickListener(new SelectTab5ClickListener(this));
			rbgERow.setOnClickListener(new SelectTab4ClickListener(this));
			popup = new PopupWindow(activity);
			// The popup fills the screen, and the transparent drawable leaves its look to the
			// popup layout.
			popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setContentView(rbgPopupView);
			popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popup.setOnDismissListener(new PopupDismissListener7(this));
			created = true;
		}
	}

	/**
	 * Copies every stored setting into the row widgets. A readMode of "page" marks the page row,
	 * and any other value marks the roll row. readerBg goes through applyRbg with the summary
	 * update. Each boolean checks or unchecks the switch at child 1 of its row. This requires
	 * createView to have run.
	 */
	private void syncSettings() {
		if(settings.readMode.equals("page")) {
			((ImageView)readPageRow.getChildAt(1)).setImageResource(R.drawable.radio_on);
			((ImageView)readRollRow.getChildAt(1)).setImageResource(R.drawable.radio_off);
		} else {
			((ImageView)readPageRow.getChildAt(1)).setImageResource(R.drawable.radio_off);
			((ImageView)readRollRow.getChildAt(1)).setImageResource(R.drawable.radio_on);
		}
		applyRbg(settings.readerBg, true);
		if(settings.volumeKeys) {
			((SwitchCheckbox) readVolRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox) readVolRow.getChildAt(1)).uncheck();
		}
		if(settings.readLand) {
			((SwitchCheckbox)readLandRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)readLandRow.getChildAt(1)).uncheck();
		}
		if(settings.readDeep) {
			((SwitchCheckbox)readDeepRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)readDeepRow.getChildAt(1)).uncheck();
		}
		if(settings.readTraditional) {
			((SwitchCheckbox)readTroditionalRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)readTroditionalRow.getChildAt(1)).uncheck();
		}
		if(settings.readLefthand) {
			((SwitchCheckbox)readLefthandRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)readLefthandRow.getChildAt(1)).uncheck();
		}
		if(settings.loadImage) {
			((SwitchCheckbox)loadImageRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)loadImageRow.getChildAt(1)).uncheck();
		}
		if(settings.autoCache) {
			((SwitchCheckbox)autoCacheRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)autoCacheRow.getChildAt(1)).uncheck();
		}
		if(settings.newNotice) {
			((SwitchCheckbox)newNoticeRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)newNoticeRow.getChildAt(1)).uncheck();
		}
		if(settings.noAnime) {
			((SwitchCheckbox)noAnimeRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)noAnimeRow.getChildAt(1)).uncheck();
		}
		if(settings.noPageAnime) {
			((SwitchCheckbox)noPageAnimeRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)noPageAnimeRow.getChildAt(1)).uncheck();
		}
		if(settings.globalNight) {
			((SwitchCheckbox)globalNightRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)globalNightRow.getChildAt(1)).uncheck();
		}
		if(settings.baka) {
			((SwitchCheckbox)bakaRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)bakaRow.getChildAt(1)).uncheck();
		}
		if(settings.privacyHistory) {
			((SwitchCheckbox)historyRow.getChildAt(1)).check();
		} else {
			((SwitchCheckbox)historyRow.getChildAt(1)).uncheck();
		}
	}

	/**
	 * Closes the background popup. This requires createView to have run, since popup is null
	 * before that.
	 */
	public void dismiss() {
		popup.dismiss();
	}

	public void show() {
		// Ignored while the host is animating a page change.
		if(!host.isAnimating()) {
			createView();
			// Syncing runs on every show, after the page is switched in, so the widgets show the
			// current settings each time the page opens.
			host.switchPage(settingView, "Psetting");
			syncSettings();
		}
	}

	/**
	 * Stores the activity, container and status bar height; no views are built until the first
	 * show.
	 */
	public SettingsPanel(Activity activity, FrameLayout appContainer, int statusBarHeight) {
		cancelListener = new PopupDismissListener6(this);
		this.created = false;
		this.radioIndex = 0;
		this.activity = activity;
		container = appContainer;
		this.statusBarHeight = statusBarHeight;
	}
}
