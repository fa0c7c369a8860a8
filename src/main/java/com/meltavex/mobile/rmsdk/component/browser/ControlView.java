/*
 * Builds a footer bar in code, 39 dp tall over a background from assets, with back and forward
 * buttons at the left and a to-top button at the right edge. Each button is a transparent
 * ImageButton whose image comes from loadStateButtonWithDisableState, and the getters expose the
 * three buttons to the hosting code.
 */
package com.meltavex.mobile.rmsdk.component.browser;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;

public class ControlView extends RelativeLayout {
	/**
	 * drawable名称
	 */
	private static final String DRAWABLE_BG = "rr_browser_footer_bg";
	private static final String DRAWABLE_BACK = "rr_browser_back";
	private static final String DRAWABLE_FORWORD = "rr_browser_forward";
	private static final String DRAWABLE_TOP = "rr_browser_to_top";

	/**
	 * The 78 dp right margin of back sets the gap before forward, because RIGHT_OF adds the
	 * anchor's right margin: forward starts 14 + 29 + 78 = 121 dp from the left edge.
	 */
	private static final int MARGIN_BACK_LEFT = 14;
	private static final int MARGIN_BACK_RIGHT = 78;

	/**
	 * Forward reuses these back dimensions, so changing them resizes both buttons.
	 */
	private static final int WIDTH_BACK = 29;
	private static final int HEIGHT_BACK = 29;

	private static final int WIDTH_TO_TOP = 29;
	private static final int HEIGHT_TO_TOP = 29;

	private static final int MARGIN_TOP_RIGHT = 14;

	/**
	 * Only ID_BACK is used as an anchor for a rule; the ids just need to differ among the
	 * children.
	 */
	private static final int ID_BACK = 201;
	private static final int ID_FORWORD = 202;
	private static final int ID_TOP = 203;

	private static final int FOOTER_HEIGHT = 39;

	private ImageButton backIB;
	private ImageButton forwardIB;
	private ImageButton topIB;

	private Context mContext;

	private DisplayMetrics dm = null;

	public ControlView(Context context) {
		super(context);
		init(context);
	}

	public ControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The same dp-to-pixel conversion as the banner's; it reads dm, so init sets dm before its
	 * first call.
	 */
	private int getSize(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				dm);
	}

	private void init(Context context) {
		mContext = context;
		dm = getResources().getDisplayMetrics();
		setVisibility(View.VISIBLE);
		setBackgroundDrawable(ViewUtils.loadDrawableFromAsset(mContext, DRAWABLE_BG));
		// Every 29 dp button is vertically centred, leaving 5 dp above and below inside the 39 dp
		// footer.
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				getSize(FOOTER_HEIGHT)));
		backIB = new ImageButton(context);
		backIB.setId(ID_BACK);
		backIB.setPadding(0, 0, 0, 0);
		backIB.setScaleType(ScaleType.CENTER_INSIDE);
		backIB.setBackgroundColor(Color.TRANSPARENT);
		backIB.setImageDrawable(ViewUtils.loadStateButtonWithDisableState(mContext,
				DRAWABLE_BACK));
		RelativeLayout.LayoutParams lpBackIB = new LayoutParams(getSize(WIDTH_BACK),
				getSize(HEIGHT_BACK));
		lpBackIB.setMargins(getSize(MARGIN_BACK_LEFT), 0, getSize(MARGIN_BACK_RIGHT),
				0);
		lpBackIB.addRule(CENTER_VERTICAL);
		lpBackIB.addRule(ALIGN_PARENT_LEFT);
		addView(backIB, lpBackIB);

		forwardIB = new ImageButton(context);
		forwardIB.setId(ID_FORWORD);
		forwardIB.setPadding(0, 0, 0, 0);
		forwardIB.setScaleType(ScaleType.CENTER_INSIDE);
		forwardIB.setBackgroundColor(Color.TRANSPARENT);
		forwardIB.setImageDrawable(ViewUtils.loadStateButtonWithDisableState(mContext,
				DRAWABLE_FORWORD));
		RelativeLayout.LayoutParams lpForwardIB = new LayoutParams(
				getSize(WIDTH_BACK), getSize(HEIGHT_BACK));
		// Forward is placed only relative to back, so moving back moves forward with it.
		lpForwardIB.addRule(RIGHT_OF, ID_BACK);
		lpForwardIB.addRule(CENTER_VERTICAL);
		addView(forwardIB, lpForwardIB);

		topIB = new ImageButton(context);
		topIB.setId(ID_TOP);
		topIB.setPadding(0, 0, 0, 0);
		topIB.setScaleType(ScaleType.CENTER_INSIDE);
		topIB.setBackgroundColor(Color.TRANSPARENT);
		topIB.setImageDrawable(ViewUtils.loadStateButtonWithDisableState(mContext,
				DRAWABLE_TOP));
		RelativeLayout.LayoutParams lpTopRL = new LayoutParams(getSize(
				ControlView.WIDTH_TO_TOP), getSize(HEIGHT_TO_TOP));
		// To-top sits 14 dp in from the right edge, independent of the other two buttons.
		lpTopRL.setMargins(0, 0, getSize(MARGIN_TOP_RIGHT), 0);
		lpTopRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpTopRL.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(topIB, lpTopRL);
	}

	public ImageButton getBackIB() {
		return backIB;
	}

	public ImageButton getForwardIB() {
		return forwardIB;
	}

	public ImageButton getTopIB() {
		return topIB;
	}

}
