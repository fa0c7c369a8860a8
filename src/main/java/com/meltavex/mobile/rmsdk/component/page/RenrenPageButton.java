/*
 * Image button that opens one of three web pages and paints a badge in its top-right corner when
 * message counts arrive. Counts reach onMsgCountReceived from RenrenMsgManager and are copied on
 * the main thread. They decide which badge onDraw paints and which RenrenPageComponent launcher
 * onClick calls, with promotions ranked above public page news. The badge bitmaps and the listener
 * registration exist only while the window is visible: onWindowVisibilityChanged loads and
 * registers on VISIBLE, and unregisters and recycles otherwise. Each layout sizes the badge, and
 * also installs a default asset image unless a caller or the android:src attribute supplied one.
 */
package com.meltavex.mobile.rmsdk.component.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.meltavex.mobile.rmsdk.component.message.MessageCount;
import com.meltavex.mobile.rmsdk.component.message.MsgListener;
import com.meltavex.mobile.rmsdk.component.message.RenrenMsgManager;
import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;

/**
 * 进入人人公共主页的按钮，收到活动或公共主页消息时在右上角显示提示图标。
 */
public class RenrenPageButton extends ImageButton implements View.OnClickListener,
		MsgListener {
	/**
	 * Latest counts from the message manager, zero until the first report; only the posted
	 * runnable in onMsgCountReceived writes them, on the main thread.
	 */
	private int mAppPageMsgCount = 0;
	private int mAppPromotionCount = 0;
	private RenrenMsgManager mMsgManager = null;
	/**
	 * Bound to the main looper in init, so work posted from a message callback on any thread runs
	 * on the UI thread.
	 */
	private Handler mHandler = null;

	/**
	 * Design sizes in dp; the badge keeps the 33:90 ratio to the button's actual size.
	 */
	private static final int BUTTON_SIZE = 90;
	private static final int ICON_SIZE = 33;
	private static final String DEFAULT_SRC_GROUND = "rr_button_bg.png";
	private static final String NEWS_MSG_ICON = "rr_button_new.png";
	private static final String PROMOTION_MSG_ICON = "rr_button_promotion.png";

	/**
	 * True once an image is set by a setImage* override or found by the android:src check; while
	 * true, initDefault leaves the image, padding and background alone.
	 */
	private boolean mHasSetDrawable = false;
	private boolean mMsgIconVisible = true;
	private Rect mMsgIconRect = null;
	/**
	 * Badge side in pixels, recomputed on each layout; it is 0 before the first layout, which
	 * makes the badge rectangle empty.
	 */
	private int mIconSize = 0;
	/**
	 * Non-null only from a VISIBLE window callback until the next non-visible one recycles them.
	 */
	private Bitmap mPromotionMsgIcon = null;
	private Bitmap mNewsMsgIcon = null;
	private Paint mPaint = null;

	private DisplayMetrics mDm = null;

	public RenrenPageButton(Context context) {
		super(context);
		init(context);
	}

	public RenrenPageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);

		// Field initializers run after the superclass constructor returns, so any flag the
		// setImage* overrides set during it is reset to false; this check recomputes it from the
		// XML.
		mHasSetDrawable = checkForDrawable(attrs);

	}

	private static void LOGD(String msg) {
	}

	/**
	 * Reads android:src, falling back to btn_default when it is absent, and returns true only for
	 * a resource other than the two platform default button drawables; null attrs give false. The
	 * TypedArray is recycled in finally even if reading throws.
	 */
	private boolean checkForDrawable(AttributeSet attrs) {
		boolean ret = false;

		if (null != attrs) {
			final Resources res = getResources();
			final TypedArray a = res.obtainAttributes(attrs,
					new int[] { android.R.attr.src });
			if (null != a) {
				try {
					LOGD("TypedArray length=====> " + a.length());
					if (a.length() != 0) {
						int resId = a.getResourceId(0,
								android.R.drawable.btn_default);
						if (resId != android.R.drawable.btn_default
								&& resId != android.R.drawable.btn_default_small) {
							ret = true;
						}
					}
				} finally {
					a.recycle();
				}
			}
		}

		return ret;
	}

	public RenrenPageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);

		mHasSetDrawable = checkForDrawable(attrs);
	}

	/**
	 * Converts dp to pixels with the metrics stored by init and truncates the result; for example,
	 * 33 dp at density 2.0 gives 66.
	 */
	private int getSize(int size) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				size, mDm);
	}

	private void init(Context context) {
		mHandler = new Handler(context.getMainLooper());
		mPaint = new Paint();
		mDm = context.getResources().getDisplayMetrics();
		this.setOnClickListener(this);
	}

	/**
	 * Scales the 33 dp badge by the smaller of the width and height ratios to 90 dp. At density
	 * 2.0, a 180x120 px button gives scales 1.0 and 0.667 and sizes 66 and 44, so the badge is 44
	 * px and the default padding is 22 px.
	 */
	private void initDefault(int width, int height) {

		// A zero or negative side falls back to 90 raw pixels, not 90 dp.
		width = width > 0 ? width : BUTTON_SIZE;
		height = height > 0 ? height : BUTTON_SIZE;
		final float scaleX = (float) width / getSize(BUTTON_SIZE);
		final float scaleY = (float) height / getSize(BUTTON_SIZE);

		int sizeX = (int) (getSize(ICON_SIZE) * scaleX);
		int sizeY = (int) (getSize(ICON_SIZE) * scaleY);

		mIconSize = sizeX < sizeY ? sizeX : sizeY;

		// The setImageDrawable call below sets mHasSetDrawable, so the default image and padding
		// are applied on the first layout only.
		if (!mHasSetDrawable) {
			int padding = mIconSize / 2;
			this.setPadding(padding, padding, padding, padding);
			this.setScaleType(ImageView.ScaleType.FIT_CENTER);
			this.setBackgroundColor(Color.TRANSPARENT);
			Drawable drb = ViewUtils.loadDrawableFromAsset(getContext(),
					DEFAULT_SRC_GROUND);
			this.setImageDrawable(drb);
		}
	}

	@Override
	public void onClick(View v) {
		LOGD("[[PkLaunchButton Clicked]]");
		// With a non-Activity context the click does nothing, because the launchers take an
		// Activity.
		if (getContext() instanceof Activity) {
			Activity act = (Activity) getContext();
			// Uses the same priority as onDraw: promotions first, then public page news, otherwise
			// the plain page.
			if (mAppPromotionCount > 0) {
				RenrenPageComponent.startForAppActivityPage(act);
			} else if (mAppPageMsgCount > 0) {
				RenrenPageComponent.startForAppNewsPage(act);
			} else {
				RenrenPageComponent.startForAppPage(act);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn after super so the badge sits on top of the button image.
		super.onDraw(canvas);
		int width = getWidth();
		mMsgIconRect = new Rect(width - mIconSize, 0, width, mIconSize);
		Bitmap showMsgBitmap = null;
		if (mAppPromotionCount > 0) {
			showMsgBitmap = mPromotionMsgIcon;
		} else if (mAppPageMsgCount > 0) {
			showMsgBitmap = mNewsMsgIcon;
		}

		// showMsgBitmap is null when no count is positive, or when the window was hidden and the
		// bitmaps were recycled.
		if (mMsgIconVisible && showMsgBitmap != null && mMsgIconRect != null
				&& canvas != null) {
			Rect srcRect = new Rect(0, 0, showMsgBitmap.getWidth(),
					showMsgBitmap.getHeight());
			canvas.drawBitmap(showMsgBitmap, srcRect, mMsgIconRect, mPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int width = right - left;
		int height = bottom - top;
		// Runs before super.onLayout on every layout pass, so mIconSize follows the current
		// bounds.
		initDefault(width, height);
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onMsgCountReceived(final MessageCount mc) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// A null report keeps the previous counts but still redraws.
				if (mc != null) {
					mAppPageMsgCount = mc.getAppPublicPageCount();
					mAppPromotionCount = mc.getActivityCount();
				}
				RenrenPageButton.this.invalidate();
			}
		});
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Each time the window becomes visible, the bitmaps are loaded and the listener
		// registered; the else branch undoes both.
		if (visibility == View.VISIBLE) {
			LOGD("[[Start to query invitation number]]");
			mNewsMsgIcon = ViewUtils.loadBitmapFromAsset(getContext(),
					NEWS_MSG_ICON);
			mPromotionMsgIcon = ViewUtils.loadBitmapFromAsset(getContext(),
					PROMOTION_MSG_ICON);

			mMsgManager = RenrenMsgManager.getInstance(getContext());
			mMsgManager.registerForMessage(this);
		} else {
			LOGD("[[Stop querying invitation number]]");
			if (mMsgManager != null) {
				mMsgManager.unregisterForMessage(this);
				mMsgManager = null;
			}

			// Cleared after recycling, so onDraw, which skips null bitmaps, cannot draw a recycled
			// one.
			if (mNewsMsgIcon != null) {
				mNewsMsgIcon.recycle();
				mNewsMsgIcon = null;
			}

			if (mPromotionMsgIcon != null) {
				mPromotionMsgIcon.recycle();
				mPromotionMsgIcon = null;
			}

		}
	}

	/**
	 * Every image setter marks the image as supplied, so initDefault will not replace it.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mHasSetDrawable = true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mHasSetDrawable = true;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mHasSetDrawable = true;
	}

	@Override
	public void setImageState(int[] state, boolean merge) {
		super.setImageState(state, merge);
		mHasSetDrawable = true;
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		mHasSetDrawable = true;
	}
}
