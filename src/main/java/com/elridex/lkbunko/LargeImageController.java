/*
 * Shows one image from the reader's imageUrls list in a page inflated on first use, with previous
 * and next labels and an "n/total" counter, and supports drag, pinch zoom and double tap.
 * pageNavigator must be assigned before show(). show() resets the view, switches to this page if
 * needed, finds the URL's index and loads the image, and when the URL carries a size it fits the
 * image to the screen with a matrix. ImageTouchListener then edits that matrix on each touch and
 * keeps the image inside the screen, and on single taps it schedules ToggleUiRunnable to show or
 * hide the overlay. currentIndex is shared with PreClickListener and NextClickListener, which call
 * show() with the neighbouring URL.
 */
package com.elridex.lkbunko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class LargeImageController {
	public View view;
	RelativeLayout uiLayout;
	private ImageView imageView;
	private TextView pageText;
	private TextView preText;
	private TextView nextText;
	/**
	 * The nine matrix values saved when a double tap resets a zoomed image to 1:1; the next double
	 * tap at scale 1 restores them.
	 */
	private float[] savedMatrixValues;
	/**
	 * True after show() fitted the image with a matrix; the next touch copies that matrix into the
	 * touch listener and clears the flag.
	 */
	private boolean scaled = false;
	/**
	 * Time in milliseconds of the last single tap up, used to detect a second tap within 200 ms.
	 */
	private long lastTapTime = 0;
	private boolean inflated = false;
	/**
	 * Index of the shown URL in imageUrls, or -1 after reset() or when the URL is not in the list;
	 * the prev and next listeners do nothing at -1.
	 */
	int currentIndex = -1;
	public PageNavigator pageNavigator;
	/**
	 * 0 while no gesture is active, 1 while one finger drags, 2 while two fingers pinch.
	 */
	public int touchMode = 0;
	DisplayMetrics metrics;
	protected ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	private Activity activity;
	private FrameLayout container;

	public LargeImageController(Activity activity, FrameLayout container) {
		this.activity = activity;
		this.container = container;
		metrics = activity.getResources().getDisplayMetrics();
		this.imageLoader = ImageLoader.getInstance();
		// Images here are cached neither on disk nor in memory and are decoded to the exact view
		// size.
		this.displayOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(false).cacheInMemory(false)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/**
	 * Inflates without attaching, adds the page to the container by hand and wires the touch and
	 * prev/next listeners; later calls do nothing.
	 */
	private void inflateView() {
		if (!inflated) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.page_view_large_image, container, false);
			container.addView(view);

			imageView = (ImageView) view
					.findViewById(R.id.readerViewLargeImage);
			imageView.setOnTouchListener(new ImageTouchListener());

			uiLayout = (RelativeLayout) view
					.findViewById(R.id.readerViewLargeImageUI);
			pageText = (TextView) view
					.findViewById(R.id.readerViewLargeImagePage);
			preText = (TextView) view
					.findViewById(R.id.readerViewLargeImagePre);
			preText.setOnClickListener(new PreClickListener(this));

			nextText = (TextView) view
					.findViewById(R.id.readerViewLargeImageNext);
			nextText.setOnClickListener(new NextClickListener(this));

			inflated = true;
		}
	}

	/**
	 * imageView exists only after inflateView(), which show() runs first.
	 */
	public void reset() {
		currentIndex = -1;
		imageView.setImageResource(R.drawable.empty);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
	}

	public void show(String url) {
		// Calls made during a page animation are dropped.
		if (!pageNavigator.isAnimating()) {
			inflateView();

			reset();

			// Prev and next calls arrive while this page is already current, so the page is
			// switched only when it is not showing.
			if (!pageNavigator.currentPageName().equals("PreaderViewLargeImage"))
				pageNavigator.switchPage(view, "PreaderViewLargeImage");

			try {
				// indexOf yields -1 for an unknown URL, which gives a white previous label and a
				// counter of 0/size; exceptions in this block are swallowed, so the image still
				// loads.
				currentIndex = pageNavigator.reader.imageUrls.indexOf(url);

				// The darker colour marks the previous label at the first image, and the next
				// label at the last one.
				if (currentIndex == 0)
					preText.setTextColor(Color.parseColor("#333333"));
				else
					preText.setTextColor(Color.parseColor("#ffffff"));

				if (currentIndex == pageNavigator.reader.imageUrls.size() - 1)
					nextText.setTextColor(Color.parseColor("#333333"));
				else
					nextText.setTextColor(Color.parseColor("#ffffff"));

				pageText.setText((currentIndex + 1) + "/"
						+ pageNavigator.reader.imageUrls.size());
			} catch (Exception e) {
			}

			// The URL string has the form address[,width,height]; only the first field goes to the
			// loader.
			String[] args = url.split(",");
			imageLoader.displayImage(args[0], imageView, displayOptions);

			// In night mode a translucent black filter darkens the image; in day mode the filter
			// is cleared.
			if (pageNavigator.appConfig.readerIsDay)
				imageView.setColorFilter(null);
			else
				imageView.setColorFilter(Color.parseColor("#A5000000"));

			// Fits the image inside the screen and centers it. Example: screen 1080x1920 and image
			// 800x600 give ratio min(1.35, 3.2) = 1.35, size 1080x810 and offset (0, 555). A
			// non-numeric size makes Float.valueOf throw out of show().
			if (args.length == 3) {
				float originalWidth = Float.valueOf(args[1]);
				float originalHeight = Float.valueOf(args[2]);
				float ratio = Math.min(metrics.widthPixels / originalWidth,
						metrics.heightPixels / originalHeight);
				imageView.setScaleType(ScaleType.MATRIX);
				Matrix matrix = new Matrix();
				matrix.postScale(ratio, ratio);
				matrix.postTranslate(
						(int) ((metrics.widthPixels - originalWidth * ratio) * 0.5f),
						(int) ((metrics.heightPixels - originalHeight * ratio) * 0.5f));
				imageView.setImageMatrix(matrix);
				scaled = true;
			}
		}
	}

	/**
	 * A finger down starts a drag from the shown matrix and a second finger starts a pinch. Each
	 * move rebuilds currentMatrix from savedMatrix, and after every event the translation is
	 * clamped and applied.
	 */
	final class ImageTouchListener implements View.OnTouchListener {
		boolean tapped = false;

		final LargeImageController controller = LargeImageController.this;

		private static final int MODE_DRAG = 1;
		private static final int MODE_ZOOM = 2;
		private PointF startPoint = new PointF();

		private Matrix currentMatrix = new Matrix();
		private Matrix savedMatrix = new Matrix();
		private float scale = 1f;

		private float oldDist;
		private PointF midPoint;

		private PointF lastTranslate;
		private boolean tooSmall = false;
		private boolean tooLarge = false;

		private float dx;
		private float dy;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Copies show()'s fit matrix so that gestures start from the fitted position.
			if (scaled) {
				startPoint = new PointF();
				currentMatrix = new Matrix();
				currentMatrix.set(imageView.getImageMatrix());
				savedMatrix = new Matrix();
				touchMode = 0;
				imageView.setScaleType(ScaleType.MATRIX);
				scaled = false;
			}

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchMode = MODE_DRAG;

				savedMatrix.set(imageView.getImageMatrix());
				startPoint.set(event.getX(), event.getY());
				// moveDistance starts over for each gesture and is read later by ToggleUiRunnable.
				moveDistance = 0;
				break;

			case MotionEvent.ACTION_UP:
				touchMode = 0;

				// A second up within 200 ms is a double tap. Any zoom is saved and the image is
				// shown 1:1 and centered; at scale 1 a saved zoom comes back. Returning false
				// skips the clamp.
				if (System.currentTimeMillis() - lastTapTime < 200) {
					tapped = true;
					float[] values = new float[9];
					currentMatrix.getValues(values);

					if (values[0] != 1) {
						savedMatrixValues = values;
						currentMatrix.setScale(1, 1);
						Rect rect = imageView.getDrawable().getBounds();
						currentMatrix.setTranslate(
								(metrics.widthPixels - rect.width()) * 0.5f,
								(metrics.heightPixels - rect.height()) * 0.5f);

					} else if (savedMatrixValues != null) {
						currentMatrix.setValues(savedMatrixValues);
					}

					imageView.setImageMatrix(currentMatrix);
					return false;
				}

				// The overlay toggle is queued for 210 ms, just past the 200 ms window, so a
				// second tap can set tapped first and cancel it.
				lastTapTime = System.currentTimeMillis();
				tapped = false;

				uiLayout.postDelayed(new ToggleUiRunnable(this), 210);
				
				break;

			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;

				break;

			case MotionEvent.ACTION_MOVE:
				if (touchMode == MODE_DRAG) {
					// dx and dy are the offset from the gesture start, so each move reapplies the
					// whole offset to savedMatrix.
					dx = event.getX() - startPoint.x;
					dy = event.getY() - startPoint.y;
					currentMatrix.set(savedMatrix);
					currentMatrix.postTranslate(dx, dy);

					// The offset from the start is added on every move event, so the sum counts
					// events as well as travel.
					moveDistance += Math.max(Math.abs(dx), Math.abs(dy));
				} else if (touchMode == MODE_ZOOM) {
					// A pinch adds a large amount so that ToggleUiRunnable never treats it as a
					// tap.
					moveDistance += 10000;
					float newDist = spacing(event);
					// Spreads of 10 px or less are ignored. Example: fingers 200 px apart at
					// pointer down and 300 px now give scale 1.5, applied to savedMatrix around
					// the midpoint.
					if (newDist > 10f) {
						scale = newDist / oldDist;

						// At a size limit only pinches back toward the allowed range are applied;
						// break leaves the switch, so the clamp below still runs.
						if (tooSmall) {
							if (scale > 1) {
								currentMatrix.set(savedMatrix);
								currentMatrix.postScale(scale, scale,
										midPoint.x, midPoint.y);
							}

							break;
						}

						if (tooLarge) {
							if (scale < 1) {
								currentMatrix.set(savedMatrix);
								currentMatrix.postScale(scale, scale,
										midPoint.x, midPoint.y);
							}

							break;
						}

						currentMatrix.set(savedMatrix);
						currentMatrix.postScale(scale, scale,
								midPoint.x, midPoint.y);
					}

				}

				break;

			// savedMatrix and midPoint are taken only when the fingers start more than 10 px
			// apart.
			case MotionEvent.ACTION_POINTER_DOWN:
				touchMode = MODE_ZOOM;
				oldDist = spacing(event);
				if (oldDist > 10f) {
					midPoint = getMidPoint(event);
					savedMatrix.set(imageView.getImageMatrix());
				}
				break;
			}

			// The translation comes from currentMatrix, but the sizes come from the view's matrix,
			// which still holds the one applied on the previous event.
			lastTranslate = getMatrixTranslation();
			float[] imageBounds = getImageBounds();

			// The limits compare displayed width with drawable width, keeping the scale between 0.3
			// and 4.9.
			if ((imageBounds[0] / imageBounds[2]) > 4.9f) {
				tooLarge = true;
			} else {
				tooLarge = false;
			}

			if ((imageBounds[0] / imageBounds[2]) < 0.3f) {
				tooSmall = true;
			} else {
				tooSmall = false;
			}

			float dx = 0;
			float dy = 0;

			// When the image is wider than the screen, no gap may show. Example: width 1080, image
			// 1500: x = 100 gives dx = -100; x = -600 is past -420, so dx = 180 puts the right
			// edge on the screen edge.
			if (imageBounds[0] > metrics.widthPixels) {
				dx = lastTranslate.x > 0 ? -lastTranslate.x : 0;

				if (lastTranslate.x < metrics.widthPixels - imageBounds[0])
					dx = -(lastTranslate.x + imageBounds[0] - metrics.widthPixels);
			} else {
				// When the image is narrower than the screen, it stays fully inside. Example:
				// width 1080, image 600: x = -50 gives dx = 50; x = 600 is past 480, so dx = -120.
				dx = (lastTranslate.x < 0) ? -lastTranslate.x : 0;

				if (lastTranslate.x > metrics.widthPixels - imageBounds[0])
					dx = (metrics.widthPixels - imageBounds[0]) - lastTranslate.x;

			}

			// The vertical clamp follows the same two cases using the screen height.
			if (imageBounds[1] > metrics.heightPixels) {
				dy = lastTranslate.y > 0 ? -lastTranslate.y : 0;

				if (lastTranslate.y < metrics.heightPixels - imageBounds[1])
					dy = -(lastTranslate.y + imageBounds[1] - metrics.heightPixels);
			} else {
				dy = (lastTranslate.y < 0) ? -lastTranslate.y : 0;

				if (lastTranslate.y > metrics.heightPixels - imageBounds[1])
					dy = (metrics.heightPixels - imageBounds[1])
							- lastTranslate.y;
			}

			currentMatrix.postTranslate(dx, dy);

			imageView.setImageMatrix(currentMatrix);

			return true;
		}

		/**
		 * Called only during a pinch, when pointer index 1 exists.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			return (float) Math.sqrt(x * x + y * y);
		}

		private PointF getMidPoint(MotionEvent event) {
			float x = (event.getX(1) + event.getX(0)) / 2;
			float y = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(x, y);
		}

		private PointF getMatrixTranslation() {

			float[] m = new float[9];

			currentMatrix.getValues(m);

			float dx = m[2];
			float dy = m[5];

			return new PointF(dx, dy);
		}

		/**
		 * Returns {displayed width, displayed height, drawable width, drawable height}, using the
		 * scale entries of the view's current matrix.
		 */
		private float[] getImageBounds() {

			Rect originalBounds = imageView.getDrawable().getBounds();
			float[] matrixValues = new float[9];
			float[] boundValues = new float[4];
			imageView.getImageMatrix().getValues(matrixValues);
			boundValues[0] = originalBounds.width() * matrixValues[0];
			boundValues[1] = (originalBounds.height() * matrixValues[4]);
			boundValues[2] = originalBounds.width();
			boundValues[3] = originalBounds.height();

			return boundValues;

		}

		/**
		 * Stored as an int, so each compound addition of a float drops the fraction.
		 */
		int moveDistance = 0;

	}
}
