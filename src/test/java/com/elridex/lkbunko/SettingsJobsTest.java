/*
 * Checks the settings page reached from the My page: every switch row flips its setting, the read
 * mode and reader background can be picked, and all of it is still there after the activity is
 * destroyed and built again. It also checks that private history keeps opened books out of the
 * stored history, and that the about-us page shows a version and its back button returns.
 * SWITCH_ROWS and DEFAULTS are parallel arrays, so entry i of DEFAULTS is the state expected of
 * row i before any tap. openSettings goes through openMyPage, so the My page must open first.
 */
package com.elridex.lkbunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elridex.lib.SwitchCheckbox;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J57-J59: the settings page, about us and feedback, reached from the My page. */
public class SettingsJobsTest extends AppTestBase {
	/** The switch rows with the state each shows before a tap. */
	private static final int[] SWITCH_ROWS = {R.id.settingReadVol, R.id.settingReadLand, R.id.settingReadDeep,
			R.id.settingReadTroditional, R.id.settingReadLefthand, R.id.settingLoadImage, R.id.settingAutoCache,
			R.id.settingNewNotice, R.id.settingBaka, R.id.settingNoAnime, R.id.settingNoPageAnime,
			R.id.settingGlobalNight, R.id.settingHistory};
	/**
	 * Must have the same length and order as SWITCH_ROWS. A row added without a matching entry
	 * would be checked against the wrong default or run past the end of the array.
	 */
	private static final boolean[] DEFAULTS = {true, false, false, false, false, true, true, true, true, false,
			false, false, false};

	private void openMyPage() {
		click(view(R.id.pageBookshelfMenuMore));
		idleFor(1000);
		assertEquals("Pmy", activity.pageNavigator.currentPageName());
	}

	private void openSettings() {
		openMyPage();
		click(view(R.id.myMenuSetting));
		idleFor(1000);
		assertEquals("Psetting", activity.pageNavigator.currentPageName());
	}

	private boolean shows(ImageView v, int drawable) {
		// getDrawable builds a new Drawable object on each call, so the test compares the shared
		// constant state of the two drawables instead of the objects themselves.
		return v.getDrawable().getConstantState().equals(activity.getDrawable(drawable).getConstantState());
	}

	private boolean switchOn(int row) {
		// The switch is the row's second child, after its label.
		SwitchCheckbox s = (SwitchCheckbox) ((ViewGroup) view(row)).getChildAt(1);
		boolean on = shows(s, R.drawable.switch_bu_green);
		// Three signs must agree: the green image shows, the grey one does not, and the image is
		// aligned to the end (FIT_END) only when the switch is on.
		assertEquals(on, !shows(s, R.drawable.switch_bu_grey));
		assertEquals(on, s.getScaleType() == ImageView.ScaleType.FIT_END);
		return on;
	}

	@Test
	public void everyRowSwitchesItsSettingWhichSurvivesARestart() throws Exception {
		openSettings();
		for (int i = 0; i < SWITCH_ROWS.length; i++) {
			// Each row is checked against its default and clicked as a whole row, not on the
			// switch, and must then show the opposite state. For example, settingReadVol starts on
			// and ends off.
			assertEquals(DEFAULTS[i], switchOn(SWITCH_ROWS[i]));
			click(view(SWITCH_ROWS[i]));
			assertEquals(!DEFAULTS[i], switchOn(SWITCH_ROWS[i]));
		}
		// Picks roll mode, then opens the background popup, chooses the rbgG option and confirms
		// it.
		click(view(R.id.settingReadRoll));
		click(view(R.id.settingRbg));
		View popup = activity.settingsPanel.popup.getContentView();
		click(popup.findViewById(R.id.rbgG));
		click(popup.findViewById(R.id.rbgOk));
		// The overlay shows because the loop flipped settingGlobalNight from its default of off.
		assertEquals(View.VISIBLE, view(R.id.globalNight).getVisibility());

		// The old activity is torn down and a new one built, so only state that was saved can
		// reach the new activity.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		assertEquals(View.VISIBLE, view(R.id.globalNight).getVisibility());
		openSettings();
		for (int i = 0; i < SWITCH_ROWS.length; i++) {
			assertEquals(!DEFAULTS[i], switchOn(SWITCH_ROWS[i]));
		}
		assertTrue(shows((ImageView) ((ViewGroup) view(R.id.settingReadRoll)).getChildAt(1), R.drawable.radio_on));
		assertTrue(shows((ImageView) ((ViewGroup) view(R.id.settingReadPage)).getChildAt(1), R.drawable.radio_off));
		assertEquals(activity.getString(R.string.rbg_g), ((TextView) ((ViewGroup) view(R.id.settingRbg)).getChildAt(1)).getText().toString());
		assertEquals("roll", activity.appSettings.readMode);
		// Choosing rbgG shows up as readerBg 2, alongside the roll read mode.
		assertEquals(2, activity.appSettings.readerBg);
	}

	@Test
	public void privateHistoryKeepsOpenedBooksOutOfHistory() throws Exception {
		openSettings();
		// The first click turns private history on, since its default is off. Book 1002 is opened
		// while it is on, and book 1003 is opened after the second click turns it off again.
		click(view(R.id.settingHistory));
		activity.bookController.openBook(1002, true);
		waitFor("book shown", () -> ((ViewGroup) view(R.id.bookVolList)).getChildCount() > 0);
		back();
		assertEquals("Psetting", activity.pageNavigator.currentPageName());
		click(view(R.id.settingHistory));
		activity.bookController.openBook(1003, true);
		// The history is a JSON string in preferences, so the test looks for each book's "_id"
		// entry as a substring.
		waitFor("book recorded", () -> prefs().getString("pageListStringHistory", "").contains("\"_id\":1003"));
		assertFalse(prefs().getString("pageListStringHistory", "").contains("\"_id\":1002"));
	}

	private void back() {
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		idleFor(1000);
	}

	@Test
	public void aboutUsShowsTheVersionAndItsBackButtonReturns() {
		openMyPage();
		click(view(R.id.myMenuAboutus));
		idleFor(1000);
		assertEquals("Paboutus", activity.pageNavigator.currentPageName());
		String version = ((TextView) view(R.id.aboutusVersion)).getText().toString();
		// The pattern needs the fixed prefix, a "v", any version text and " (beta)". The message
		// argument shows the actual text when the check fails.
		assertTrue(version, version.matches("轻之文库 v.+ \\(beta\\)"));
		click(view(R.id.aboutusBackBu));
		idleFor(1000);
		assertEquals("Pmy", activity.pageNavigator.currentPageName());
	}
}
