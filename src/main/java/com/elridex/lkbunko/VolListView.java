/*
 * Builds a book's list of volumes and chapters. show() inflates the page once, pushes it, clears
 * the list and starts the spinner; 300 ms later LoadVolsRunnable reads the book's "vols" array and
 * calls buildList(). buildList() adds a cover header for each volume and a clickable row for each
 * chapter, bolding the chapter that chapterHandler has open. It sums the dp height above that
 * chapter, stores the pixel offset as the list's tag, posts ScrollToTagRunnable to scroll there,
 * then stops the spinner. host, detailPage, chapterHandler and config must be set before show().
 */
package com.elridex.lkbunko;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.elridex.lib.Settings2;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolListView {
	public View rootView;

	public ChapterSelector chapterHandler;

	public PageNavigator host;
	public BookDetailPage detailPage;

	/**
	 * Spinner shown while volumes load; EnableRefreshRunnable enables it and the end of
	 * buildList() disables it.
	 */
	SwipeRefreshLayout refreshLayout;

	/**
	 * Holds all rows in order; its parent is the ScrollView that ScrollToTagRunnable scrolls, and
	 * its tag carries the scroll offset in pixels.
	 */
	LinearLayout listLayout;

	/**
	 * Set by LoadVolsRunnable from the book info before buildList() runs.
	 */
	JSONArray vols;

	private boolean inflated = false;

	private int statusBarHeight;
	/**
	 * One listener shared by every chapter row, which tells rows apart by their view id.
	 */
	private OnClickListener chapterClickListener = new VolClickListener(this);
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Covers are cached on disk only and decoded to the exact view size.
	 */
	private DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(false)
			.imageScaleType(ImageScaleType.EXACTLY).build();
	private DisplayImageOptions cachedCoverOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(false)
			.imageScaleType(ImageScaleType.EXACTLY).build();
	private Activity activity;
	private FrameLayout container;
	private DisplayMetrics metrics;
	/**
	 * Supplies the image size suffixes that are swapped into cover URLs.
	 */
	public Settings2 config;

	/**
	 * statusBarHeight is in pixels and becomes the height of the status bar spacer.
	 */
	public VolListView(Activity activity, FrameLayout container,
			int statusBarHeight) {
		this.activity = activity;
		this.container = container;
		this.statusBarHeight = statusBarHeight;
		this.metrics = activity.getResources().getDisplayMetrics();
	}

	/**
	 * Runs once per instance: the layout is inflated without attaching, then added to the
	 * container by hand.
	 */
	private void inflateView() {
		if (!inflated) {
			activity.getLayoutInflater();
			rootView = LayoutInflater.from(activity).inflate(
					R.layout.page_vollist, container, false);
			container.addView(rootView);

			rootView.findViewById(R.id.statusBarBackground).getLayoutParams().height = statusBarHeight;

			listLayout = (LinearLayout) rootView.findViewById(R.id.vollistList);

			refreshLayout = (SwipeRefreshLayout) rootView
					.findViewById(R.id.PvollistSRL);
			refreshLayout.setColorSchemeColors(Color.parseColor("#00b08c"));

			inflated = true;
		}
	}

	final void buildList() {
		// Rebuilding starts from an empty list, so a second call does not duplicate rows.
		listLayout.removeAllViews();

		// Heights are summed in dp up to the open chapter, 100 for each volume header and 55 for
		// each chapter row; split lines are not counted.
		boolean currentChapterFound = false;
		int currentChapterHeight = 0;
		int volCount = vols.length();

		for (int i = 0; i < volCount; i++) {
			// A failure inside one volume, such as a missing key or wrong type, skips the rest of
			// that volume's rows but keeps those already added and moves on to the next volume.
			try {
				JSONObject vol = vols.getJSONObject(i);

				if (!currentChapterFound)
					currentChapterHeight += 100;

				RelativeLayout volLayout = new RelativeLayout(activity);
				volLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) (100 * metrics.density)));
				listLayout.addView(volLayout);

				ImageView cover = new ImageView(activity);
				cover.setBackgroundColor(Color.parseColor("#dcdddd"));

				RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) (100 * metrics.density));

				cover.setLayoutParams(coverParams);
				cover.setScaleType(ScaleType.CENTER_CROP);

				// The cover is requested at medium size. It is requested again from a local
				// cover_<_id>.jpg under the book's cache folder when that file exists, or else at
				// small size, and the loader keeps the last request for the view.
				imageLoader.displayImage(
						vol.getString("cover").replace("!min250",
								config.mediumImageSuffix), cover, coverOptions);
				
				File overridedCover = new File(detailPage.cacheStore.rootPath + detailPage.bookId + "/cover_" + vol.getInt("_id") + ".jpg");
				
				if(overridedCover.exists()){
					imageLoader.displayImage("file://" + overridedCover.getPath(), cover, cachedCoverOptions);
				}else{
					imageLoader.displayImage(
							vol.getString("cover").replace("!min250",
									config.smallImageSuffix), cover, coverOptions);
				}

				volLayout.addView(cover);

				// The mask reuses coverParams, so it has the same full-width 100 dp box and, being
				// added later, is drawn over the cover.
				ImageView coverMask = new ImageView(activity);
				coverMask.setLayoutParams(coverParams);
				coverMask.setScaleType(ScaleType.FIT_XY);
				coverMask.setImageResource(R.drawable.vollist_cover);

				volLayout.addView(coverMask);

				TextView title = new TextView(activity);
				title.setMaxLines(1);
				title.setText(vol.getString("rankname") + " "
						+ vol.getString("name"));
				title.setTextColor(Color.parseColor("#727171"));

				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The title and update date sit 55 dp and 78 dp below the top of the 100 dp
				// header.
				titleParams.setMargins(0, (int) (55 * metrics.density), 0, 0);

				title.setPadding((int) (16 * metrics.density), 0,
						(int) (16 * metrics.density), 0);
				title.setTextSize(16);
				title.setLayoutParams(titleParams);
				volLayout.addView(title);

				TextView update = new TextView(activity);
				update.setMaxLines(1);
				update.setText(vol.getString("update"));
				update.setTextColor(Color.parseColor("#b5b5b6"));

				RelativeLayout.LayoutParams updateParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				updateParams.setMargins(0, (int) (78 * metrics.density), 0, 0);

				update.setPadding((int) (16 * metrics.density), 0,
						(int) (16 * metrics.density), 0);
				update.setTextSize(12);
				update.setLayoutParams(updateParams);
				volLayout.addView(update);

				int chapLength = vol.getJSONArray("chaps").length();

				for (int j = 0; j < chapLength; j++) {
					JSONObject chap = vol.getJSONArray("chaps").getJSONObject(
							j);
					RelativeLayout layout = new RelativeLayout(activity);
					layout.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							(int) (55 * metrics.density)));
					layout.setClickable(true);
					layout.setBackgroundResource(R.drawable.setting_menu_bk);
					// The row id is the chapter's _index, which VolClickListener passes to
					// loadChapter().
					layout.setId(chap.getInt("_index"));
					layout.setOnClickListener(chapterClickListener);

					listLayout.addView(layout);

					TextView rank = new TextView(activity);
					rank.setMaxLines(1);
					rank.setText(chap.getString("rank"));
					rank.setTextColor(Color.parseColor("#40b376"));
					rank.setGravity(Gravity.CENTER);

					// The rank takes a 50 dp column, and the name's 50 dp left margin places it
					// beside that column.
					RelativeLayout.LayoutParams rankParams = new RelativeLayout.LayoutParams(
							(int) (50 * metrics.density),
							(int) (55 * metrics.density));

					rank.setTextSize(14);
					rank.setLayoutParams(rankParams);
					layout.addView(rank);

					TextView name = new TextView(activity);
					name.setMaxLines(1);
					name.setText(chap.getString("name"));
					name.setTextColor(Color.parseColor("#727171"));
					name.setGravity(Gravity.CENTER_VERTICAL);

					RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					nameParams.setMargins((int) (50 * metrics.density), 0, 0, 0);

					name.setPadding(0, 0, (int) (16 * metrics.density), 0);
					name.setTextSize(14);
					name.setLayoutParams(nameParams);
					layout.addView(name);

					// Split lines go only between chapters of one volume and are indented past the
					// rank column.
					if (j + 1 < chapLength) {
						View splitLine = new View(activity);
						splitLine.setBackgroundColor(Color
								.parseColor("#c9caca"));

						RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								(int) (0.5 * metrics.density));
						lineParams.setMargins((int) (50 * metrics.density), 0,
								0, 0);
						splitLine.setLayoutParams(lineParams);
						listLayout.addView(splitLine);
					}

					// The open chapter is marked before its own 55 dp is added, so the offset
					// points at the top of its row.
					if (chap.getInt("_index") == chapterHandler.chapterIndex) {
						currentChapterFound = true;
						rank.getPaint().setFakeBoldText(true);
						name.getPaint().setFakeBoldText(true);
						name.setTextColor(Color.parseColor("#40b376"));
					}

					// Example: volume 1 with three chapters, open chapter second in volume 2: 100
					// + 3*55 + 100 + 55 = 420 dp, or 840 px at density 2.
					if (!currentChapterFound)
						currentChapterHeight += 55;
				}
			} catch (Exception e) {
				// Do nothing
			}
		}

		// The offset is stored as an Integer tag, and the scroll is posted rather than run now, so
		// it runs from the message queue after buildList() returns.
		listLayout.setTag((int) (currentChapterHeight * metrics.density));
		listLayout.post(new ScrollToTagRunnable(this));

		refreshLayout.setEnabled(false);
		refreshLayout.setRefreshing(false);
	}

	public void show() {
		// Ignored while the navigator animates.
		if (!host.isAnimating()) {
			inflateView();
			host.pushPage(rootView, "Pvollist", true);
			// Old rows are cleared at once so that the previous list is not shown while the new
			// one loads.
			listLayout.removeAllViews();
			// The spinner is started from a posted runnable, and the list is built 300 ms after
			// the push.
			rootView.post(new EnableRefreshRunnable(this));

			rootView.postDelayed(new LoadVolsRunnable(this), 300);
		}
	}

}
