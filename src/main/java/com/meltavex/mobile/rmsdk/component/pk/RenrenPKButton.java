/*
 * Image button that opens PK-related pages and paints a top-right badge from message counts, which
 * now include PK invitations. Counts from RenrenMsgManager are copied on the main thread. They
 * choose both the badge onDraw paints and the RenrenPKComponent launcher onClick calls, in the
 * order promotions, invitations, then public page news, and each launcher receives a request code
 * the caller can set. Badge bitmaps and the listener registration exist only while the window is
 * visible. A size change scales the badge and installs a default asset image unless an image was
 * already set.
 */
package com.meltavex.mobile.rmsdk.component.pk;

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
 * 进入PK的按钮，收到活动、PK邀请或公共主页消息时在右上角显示提示图标。
 */
public class RenrenPKButton extends ImageButton implements View.OnClickListener,
		MsgListener {

	/**
	 * Latest counts; zero until the first report, and written only on the main thread by the
	 * runnable that onMsgCountReceived posts.
	 */
	private int mInviteMsgCount = 0;
	private int mAppPageMsgCount = 0;
	private int mAppPromotionCount = 0;
	private RenrenMsgManager mMsgManager = null;
	private Handler mHandler = null;
	/**
	 * Passed to every launcher; stays 1 unless setRequestCode changes it.
	 */
	private int mPKRequestCode = 1;

	private static final int BUTTON_SIZE = 90;
	private static final int ICON_SIZE = 33;
	private static final String DEFAULT_SRC_GROUND = "rr_button_bg.png";
	private static final String NEWS_MSG_ICON = "rr_button_new.png";
	private static final String PROMOTION_MSG_ICON = "rr_button_promotion.png";

	/**
	 * Once true, initDefault no longer touches the image, padding or background.
	 */
	private boolean mHasSetDrawable = false;
	private boolean mMsgIconVisible = true;
	private Rect mMsgIconRect = null;
	private int mIconSize = 0;
	private Bitmap mPromotionMsgIcon = null;
	private Bitmap mNewsMsgIcon = null;
	private Paint mPaint = null;
	private DisplayMetrics mDm = null;

	public RenrenPKButton(Context context) {
		super(context);
		init(context);
	}

	public RenrenPKButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);

		// The field initializer runs after super() and resets any flag the setImage* overrides set
		// during it; this check restores the value from the XML.
		mHasSetDrawable = checkForDrawable(attrs);

		LOGD("HasSetDrawable==>1" + mHasSetDrawable);
	}

	private static void LOGD(String msg) {
	}

	/**
	 * Returns true only when android:src names a resource other than the two platform default
	 * buttons. A missing attribute falls back to btn_default, and null attrs give false. The array
	 * is recycled in finally.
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

	public RenrenPKButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);

		mHasSetDrawable = checkForDrawable(attrs);

		LOGD("HasSetDrawable==>2" + mHasSetDrawable);
	}

	/**
	 * Converts dp to pixels with truncation; for example, 33 dp at density 1.5 is 49.5, which
	 * becomes 49.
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
	 * Badge side is 33 dp times the smaller of width/90dp and height/90dp. At density 1.5, a
	 * 135x270 px button gives scales 1.0 and 2.0 and sizes 49 and 98, so the badge is 49 px and
	 * the default padding is 24 px.
	 */
	private void initDefault(int width, int height) {

		LOGD("[[width, height]]==>" + width + ", " + height);
		// Non-positive sides fall back to 90 raw pixels, not 90 dp.
		width = width > 0 ? width : BUTTON_SIZE;
		height = height > 0 ? height : BUTTON_SIZE;

		final float scaleX = (float) width / getSize(BUTTON_SIZE);

		final float scaleY = (float) height / getSize(BUTTON_SIZE);

		int sizeX = (int) (getSize(ICON_SIZE) * scaleX);
		int sizeY = (int) (getSize(ICON_SIZE) * scaleY);

		mIconSize = sizeX < sizeY ? sizeX : sizeY;
		// setImageDrawable below sets mHasSetDrawable, so the default image applies once.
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
		// Nothing is launched unless the context is an Activity.
		if (getContext() instanceof Activity) {
			Activity act = (Activity) getContext();
			// Priority matches onDraw: promotions, then invitations, then public page news, else
			// the plain page.
			if (mAppPromotionCount > 0) {
				RenrenPKComponent.startForAppActivityPage(act,mPKRequestCode);
			} else if (mInviteMsgCount > 0) {
				RenrenPKComponent.startForAcceptInvitation(act,mPKRequestCode);
			} else if (mAppPageMsgCount > 0) {
				RenrenPKComponent.startForAppNewsPage(act,mPKRequestCode);
			} else {
				RenrenPKComponent.startForAppPage(act,mPKRequestCode);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		LOGD("Button width: " + width);
		LOGD("Left Edge: " + getLeft());
		// Top-right square; empty while mIconSize is 0 before the first size change.
		mMsgIconRect = new Rect(width - mIconSize, 0, width, mIconSize);
		Bitmap showMsgBitmap = null;
		if (mAppPromotionCount > 0) {
			showMsgBitmap = mPromotionMsgIcon;
		} else if (mInviteMsgCount > 0) {
			showMsgBitmap = mNewsMsgIcon;
		} else if (mAppPageMsgCount > 0) {
			showMsgBitmap = mNewsMsgIcon;
		}
		if (mMsgIconVisible && showMsgBitmap != null && mMsgIconRect != null
				&& canvas != null) {
			Rect srcRect = new Rect(0, 0, showMsgBitmap.getWidth(),
					showMsgBitmap.getHeight());
			canvas.drawBitmap(showMsgBitmap, srcRect, mMsgIconRect, mPaint);
		}
	}

	@Override
	public void onMsgCountReceived(final MessageCount mc) {
		// Counts may arrive on any thread; posting moves the writes and the invalidate onto the
		// main thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// A null report keeps the old counts and only redraws.
				if (mc != null) {
					mInviteMsgCount = mc.getInvitationCount();
					mAppPageMsgCount = mc.getAppPublicPageCount();
					mAppPromotionCount = mc.getActivityCount();
				}
				RenrenPKButton.this.invalidate();
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Sizing runs only when the size really changes, not on every layout pass, and before
		// super.onSizeChanged.
		if (w != oldw || h != oldh) {
			initDefault(w, h);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Loads the badges and registers on every VISIBLE callback; any other visibility
		// unregisters, then recycles and clears the bitmaps.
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

			// Clearing after recycle keeps onDraw, which skips null bitmaps, away from recycled
			// ones.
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
	 * Every image setter marks the image as supplied, so initDefault keeps it.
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
	/**
	 * 设置启动PK页面时使用的requestCode
	 * @param requestCode
	 */
	public void setRequestCode(int requestCode){
	    // onClick reads the field at click time, so a new code applies from the next click.
	    this.mPKRequestCode = requestCode;
	}
}
