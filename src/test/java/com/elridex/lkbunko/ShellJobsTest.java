package com.elridex.lkbunko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** J01 launch, J03 splash refresh, J04 launch link, J05 tabs, J06 back, J07 notice page. */
public class ShellJobsTest extends UiTestBase {
	@Rule
	public TestName name = new TestName();

	@Override
	protected void beforeLaunch() throws Exception {
		super.beforeLaunch();
		// The seed's splash (ver 1) counts as fetched already, except where the refresh is the job.
		if (!name.getMethodName().startsWith("splashRefresh")) {
			prefs().edit().putInt("versionCode", 1).commit();
		}
	}

	private static Activity launchSplash() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(splashScreen.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(splashScreen.class, launch).setup().get();
	}

	@Test
	public void launchShowsSplashThenMainScreenWithThreeTabs() {
		Activity splash = launchSplash();
		ImageView ss = splash.findViewById(R.id.ss);
		assertEquals(R.drawable.splash_img, shadowOf(ss.getDrawable()).getCreatedFromResId());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		idleFor(500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		assertEquals("Pmain", page());
		assertEquals("书架", ((TextView) view(R.id.topBarBu1)).getText().toString());
		assertEquals("首页", ((TextView) view(R.id.topBarBu2)).getText().toString());
		assertEquals("搜索", ((TextView) view(R.id.topBarBu3)).getText().toString());
		// An empty shelf opens on the index page.
		assertEquals(1, ((ViewPager) view(R.id.mainViewPager)).getCurrentItem());
		assertTrue(activity.indexController.contentLayout.getChildCount() > 0);
	}

	@Test
	public void splashRefreshFetchesNewerImageForNextLaunch() throws Exception {
		File ss = new File(Environment.getExternalStorageDirectory(), "lkbunko/ss.png");
		waitFor("the new splash image", () -> prefs().getInt("versionCode", 0) == 1);
		assertTrue(ss.length() > 0);

		ImageView shown = launchSplash().findViewById(R.id.ss);
		BitmapDrawable d = (BitmapDrawable) shown.getDrawable();
		assertEquals(360, d.getBitmap().getWidth());
		assertEquals(640, d.getBitmap().getHeight());
	}

	@Test
	public void launchLinkOpensThatBooksDetailPage() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lkbunko://book?bookid=1003"));
		link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertNotNull("the manifest takes lkbunko: links", target);
		assertEquals(MainActivity.class.getName(), target.activityInfo.name);
		MainActivity linked = Robolectric.buildActivity(MainActivity.class, link).setup().get();

		assertEquals("Pbook", linked.pageNavigator.currentPageName());
		TextView title = linked.findViewById(R.id.bookTitle);
		waitFor("book 1003's detail", () -> "异界食堂的料理人".equals(title.getText().toString()));
	}

	@Test
	public void launchLinkWithoutANumericBookIdOpensTheMainScreen() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lkbunko://book?bookid=abc"));
		MainActivity linked = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		assertEquals("Pmain", linked.pageNavigator.currentPageName());
		assertTrue(linked.findViewById(R.id.Pmain).isShown());
	}

	@Test
	public void tabsSwitchByTapAndBySwipe() {
		ViewPager pager = view(R.id.mainViewPager);
		click(view(R.id.topBarBu1));
		assertEquals(0, pager.getCurrentItem());
		click(view(R.id.topBarBu3));
		assertEquals(2, pager.getCurrentItem());
		click(view(R.id.topBarBu2));
		assertEquals(1, pager.getCurrentItem());
		settle();

		int[] at = new int[2];
		pager.getLocationInWindow(at);
		float y = at[1] + pager.getHeight() / 2f;
		drag(at[0] + pager.getWidth() * 0.9f, y, at[0] + pager.getWidth() * 0.1f, y);
		settle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2 * activity.tabWidth, activity.indicatorParams.leftMargin);
		drag(at[0] + pager.getWidth() * 0.1f, y, at[0] + pager.getWidth() * 0.9f, y);
		settle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(activity.tabWidth, activity.indicatorParams.leftMargin);
	}

	@Test
	public void backLeavesPagesByKeyButtonAndSwipe() throws Exception {
		openFromIndex(1003);
		assertEquals("Pbook", page());
		click(view(R.id.bookBackBu));
		settle();
		assertEquals("Pmain", page());
		assertTrue(view(R.id.Pmain).isShown());
		assertFalse(view(R.id.Pbook).isShown());

		openFromIndex(1003);
		pressBack();
		settle();
		assertEquals("Pmain", page());

		openFromIndex(1003);
		swipeRight();
		settle();
		assertEquals("Pmain", page());
	}

	@Test
	public void backClosesThePopupBeforeThePage() throws Exception {
		openFromIndex(1003);
		waitFor("book 1003's detail", () -> "异界食堂的料理人".equals(((TextView) view(R.id.bookTitle)).getText().toString()));
		click(view(R.id.bookShare));
		PopupWindow share = ReflectionHelpers.getField(activity.sharePopup, "popup");
		assertTrue(share.isShowing());
		pressBack();
		assertFalse(share.isShowing());
		assertEquals("Pbook", page());
		pressBack();
		settle();
		assertEquals("Pmain", page());
	}

	@Test
	public void backOnMainScreenExitsOnlyOnASecondPress() {
		pressBack();
		assertEquals("再按一次返回键退出轻之文库", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOnMainScreenWithoutDoublePressKeepsTheActivity() {
		activity.appSettings.baka = false;
		pressBack();
		pressBack();
		assertFalse(activity.isFinishing());
		assertEquals("Pmain", page());
	}

	@Test
	public void noticePageOpensFromBookMenuAndLinksToTheOnlineNotice() throws Exception {
		openFromIndex(1003);
		click(view(R.id.bookMenuBu));
		click(view(R.id.bookMenuNotice));
		settle();
		assertEquals("Pnotice", page());
		assertEquals(View.GONE, view(R.id.bookMenuGroup).getVisibility());
		click(view(R.id.noticeTG));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(activity.getString(R.string.notice_sub_online_ex), open.getDataString());
		click(view(R.id.noticeBackBu));
		settle();
		assertEquals("Pbook", page());
	}
}
