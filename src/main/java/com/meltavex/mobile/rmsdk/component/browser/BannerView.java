/*
 * Builds a title bar entirely in code: a background, a logo at the left, a close button at the
 * right edge, a splitter line left of the close button, a refresh button left of the splitter, and
 * a title text spanning the whole bar. All sizes are dp constants turned into pixels by getSize,
 * and the getters hand the child views to the host, which sets the title text through getTitleTV.
 */
package com.meltavex.mobile.rmsdk.component.browser;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;

public class BannerView extends RelativeLayout {

	/**
	 * drawable名称
	 */
	public static final String DRAWABLE_BANNER_BG = "rr_browser_banner_bg";
	public static final String DRAWABLE_LOGO = "rr_browser_logo";
	public static final String DRAWABLE_CLOSE = "rr_browser_close";
	public static final String DRAWABLE_REFRESH = "rr_browser_refresh";
	public static final String DRAWABLE_SPLITTER = "rr_browser_splitter";
	public static final String DRAWABLE_HOME = "rr_browser_home";

	/**
	 * These sizes are in dp and pass through getSize; the 48 dp banner fits the 12 dp top margin,
	 * 24 dp button and 10 dp bottom margin used by close and refresh, 46 dp in all.
	 */
	public static final int GAP = 8;// 间距
	public static final int WIDTH_LOGO = 53;
	public static final int HEIGHT_LOGO = 34;
	public static final int WIDTH_CLOSE = 24;
	public static final int HEIGHT_CLOSE = 24;
	public static final int BANNER_HEIGHT = 48;
	public static final int WIDTH_REFRESH = 24;
	public static final int HEIGHT_REFRESH = 24;

	/**
	 * 边距, 单位为dp
	 */
	public static final int MARGIN_LEFT = 8;
	public static final int MARGIN_RIGHT = 8;
	public static final int MARGIN_REFRESH_TOP = 12;
	public static final int MARGIN_REFRESH_BOTTOM = 10;

	/**
	 * Fixed ids let the LEFT_OF rules point at siblings; only the close and splitter ids serve as
	 * anchors here.
	 */
	private static final int ID_LOGO_IB = 301;
	private static final int ID_CLOSE_IB = 302;
	private static final int ID_REFRESH_IB = 303;
	private static final int ID_TITLE_IB = 304;
	private static final int ID_SPLITTER_LINE = 305;

	/**
	 * Passed to setTextSize(float), which reads it in scaled pixels, not dp.
	 */
	public static final int SIZE_TITLE = 16;

	private ImageButton logoIB;
	private ImageButton closeIB;
	private ImageButton refreshIB;
	private ImageView splitterLineIV;
	private TextView titleTV;

	private Context mContext;
	private DisplayMetrics dm = null;

	public BannerView(Context context) {
		super(context);
		init(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Converts dp to pixels from the display density and truncates, so at density 1.5, 53 dp gives
	 * 79.5 and becomes 79; init assigns dm before any call because this reads it.
	 */
	private int getSize(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				dm);
	}

	private void init(Context context) {
		mContext = context;
		dm = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				getSize(BANNER_HEIGHT));
		this.setLayoutParams(lp);
		this.setBackgroundDrawable(ViewUtils.loadDrawableFromAsset(mContext,
				DRAWABLE_BANNER_BG));

		logoIB = new ImageButton(context);
		logoIB.setId(ID_LOGO_IB);
		logoIB.setPadding(0, 0, 0, 0);
		logoIB.setBackgroundColor(Color.TRANSPARENT);
		logoIB.setImageDrawable(ViewUtils.loadDrawableFromAsset(mContext,
				DRAWABLE_LOGO));
		logoIB.setScaleType(ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams lpLogoIB = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, getSize(HEIGHT_LOGO));
		// Height is fixed at 34 dp while width wraps the drawable, which CENTER_INSIDE scales down
		// without cropping.
		lpLogoIB.addRule(ALIGN_PARENT_LEFT);
		lpLogoIB.addRule(CENTER_VERTICAL);
		lpLogoIB.setMargins(getSize(MARGIN_LEFT), 0, 0, 0);
		this.addView(logoIB, lpLogoIB);

		closeIB = new ImageButton(context);
		closeIB.setId(ID_CLOSE_IB);
		closeIB.setPadding(0, 0, 0, 0);
		closeIB.setScaleType(ScaleType.CENTER_INSIDE);
		closeIB.setBackgroundColor(Color.TRANSPARENT);
		closeIB.setImageDrawable(ViewUtils.loadStateButton(mContext,
				DRAWABLE_CLOSE));
		RelativeLayout.LayoutParams lpCloseIB = new LayoutParams(getSize(WIDTH_CLOSE),
				getSize(HEIGHT_CLOSE));
		// The 8 dp left margin also keeps the splitter, placed left of this button, 8 dp away from
		// it.
		lpCloseIB.setMargins(getSize(MARGIN_LEFT), getSize(MARGIN_REFRESH_TOP),
				getSize(MARGIN_RIGHT), getSize(MARGIN_REFRESH_BOTTOM));
		lpCloseIB.addRule(ALIGN_PARENT_RIGHT);
		this.addView(closeIB, lpCloseIB);

		splitterLineIV = new ImageView(context);
		splitterLineIV.setId(ID_SPLITTER_LINE);
		splitterLineIV.setImageDrawable(ViewUtils.loadDrawableFromAsset(mContext,
				DRAWABLE_SPLITTER));
		splitterLineIV.setScaleType(ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams lpSplitterLineIV = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The splitter fills the bar's height and hangs off the close button's id, so that id must
		// stay set for the rule to resolve.
		lpSplitterLineIV.addRule(LEFT_OF, ID_CLOSE_IB);
		lpSplitterLineIV.addRule(CENTER_VERTICAL);
		this.addView(splitterLineIV, lpSplitterLineIV);

		refreshIB = new ImageButton(context);
		refreshIB.setId(ID_REFRESH_IB);
		refreshIB.setPadding(0, 0, 0, 0);
		refreshIB.setScaleType(ScaleType.CENTER_INSIDE);
		refreshIB.setBackgroundColor(Color.TRANSPARENT);
		refreshIB.setImageDrawable(ViewUtils.loadStateButton(mContext,
				DRAWABLE_REFRESH));
		RelativeLayout.LayoutParams lpRefreshIB = new LayoutParams(
				getSize(WIDTH_REFRESH), getSize(HEIGHT_REFRESH));
		// The 8 dp right margin separates refresh from the splitter, completing the right-to-left
		// chain close, splitter, refresh.
		lpRefreshIB.setMargins(0, getSize(MARGIN_REFRESH_TOP), getSize(MARGIN_RIGHT),
				getSize(MARGIN_REFRESH_BOTTOM));
		lpRefreshIB.addRule(LEFT_OF, ID_SPLITTER_LINE);
		this.addView(refreshIB, lpRefreshIB);

		titleTV = new TextView(context);
		titleTV.setId(ID_TITLE_IB);
		titleTV.setTextColor(Color.WHITE);
		titleTV.setTextSize(SIZE_TITLE);
		RelativeLayout.LayoutParams lpTitleTV = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The same params object gets the centring rule afterward and is passed again to addView,
		// so the rule still applies.
		titleTV.setLayoutParams(lpTitleTV);
		lpTitleTV.addRule(CENTER_IN_PARENT);
		titleTV.setGravity(Gravity.CENTER);
		// Added last and filling the bar, the title is drawn above the other children, and centred
		// gravity keeps its text in the middle.
		this.addView(titleTV, lpTitleTV);
	}

	public ImageButton getCloseIB() {
		return closeIB;
	}

	public ImageView getLogoIB() {
		return logoIB;
	}

	public ImageButton getRefreshIB() {
		return refreshIB;
	}

	public TextView getTitleTV() {
		return titleTV;
	}

}
