/*
 * Builds a full-screen payment page in code. It has a title bar pinned to the top with a logo, a
 * title and a close button, and a bottom bar pinned to the bottom that dials a support number.
 * Three overlapping content panels sit between the bars: web, progress and error. Both
 * constructors build the layout in initView and then show the progress panel, and the host later
 * switches panels through setUiForState. When only the height changes outside portrait,
 * onSizeChanged calls showTitleBar, which posts a slide animation on the shared Handler and then
 * hides or shows both bars.
 */
package com.meltavex.mobile.tinyclient.payment.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.meltavex.mobile.rmsdk.core.utils.LocalizationUtil;
import com.meltavex.mobile.rmsdk.core.utils.ToastUtils;
import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;

public class PaymentView extends RelativeLayout {

    /**localization strings*/

    private static final String PAYMENT_ACTIVITY_TITLE = "payment_activity_title";
    /**
     * These constants, except PAYMENT_CONTACT_NUMBER, are keys looked up through
     * LocalizationUtil.getString. The contact number is shown as literal text in the bottom bar
     * and also forms the tel: URI of the dial intent.
     */
    private static final String PAYMENT_ACTIVITY_BOTTOM_TEXT = "payment_activity_bottom_text";
    private static final String PAYMENT_CONTACT_NUMBER = "400-555-0100";
    private static final String PAYMENT_LOADING_STRING = "payment_loading_string";
    private static final String PAYMENT_LOADING_ERROR = "payment_loading_error";
    /**
     * Key of the toast text shown when no installed activity can handle the dial intent.
     */
    private static final String NOT_SUPPORT_CALL_FUNCTION = "not_support_call_function";
    /**U I*/

    /**
     * PaymentView持有一个RenRenWebView 并且除了加载钱包支付Web页面外还需要显示带TitleBar的效果
     */
    private RenRenWebView mPaymentWebView;

    /**
     * PaymentActivity标题栏
     */
    private RelativeLayout mTitleView;

    /**
     * The getters hand the children built in initView to the hosting code, for example to attach a
     * click listener to the close button. They are non-null once construction finishes, because
     * both constructors run initView.
     */
    public Button getCloseButton() {
        return mCloseButton;
    }

    public RenRenWebView getPaymentWebView() {
        return mPaymentWebView;
    }

    public RelativeLayout getTitleView() {
        return mTitleView;
    }

    public RelativeLayout getBottomView() {
        return mBottomView;
    }

    /**
     * PaymentActivity标题栏上用来关闭WebView的按钮，由Activity持有用来设置OnClickEvent
     */
    private Button mCloseButton;

    /**
     * PaymentActivity底部的联系途径，点击拨打客服电话
     */
    private RelativeLayout mBottomView;

    /**
     * RenRenWebView读取完毕之前的进度提示界面
     */
    private RelativeLayout mProgressBarView;

    /**
     * 读取发生错误时的提示界面
     */
    private RelativeLayout mErrorView;

    /**
     * debug
     */
    private RelativeLayout mDebugView;
    /**
     * Optional target of log(); while it is null, log text is silently dropped.
     */
    private TextView mLogView;


    /**density*/
    private float mDensity;

    /**STATEs*/
    public static final int STATE_LOADING = 0;
    /**
     * Values accepted by setUiForState; each one makes exactly one of the three content panels
     * visible.
     */
    public static final int STATE_ERROR = 1;
    public static final int STATE_WEB = 2;


    /**Handler*/
    Handler mHandler;

    /**
     * initView must run before setUiForState, because setUiForState dereferences the panels that
     * initView creates. The Handler binds to the looper of the constructing thread, which is where
     * showTitleBar later posts its work.
     */
    public PaymentView(Context context) {
        super(context);
        mHandler = new Handler();
        initView();
                setUiForState(STATE_LOADING);
    }

    /**
     * Constructor used for XML inflation; it repeats the same Handler, initView and initial-state
     * sequence as the code-only constructor.
     */
    public PaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
                initView();
                setUiForState(STATE_LOADING);
    }

    /**
     * @param loadingState 控制WebView读取Html时的UI状态变更
     */
    public void setUiForState(int loadingState) {
        // An unrecognised value matches no case and changes nothing, so setUiForState(3) leaves
        // the panels as they were. The title and bottom bars are never touched here.
        switch (loadingState) {
            case STATE_LOADING:
                mPaymentWebView.setVisibility(GONE);
                mProgressBarView.setVisibility(VISIBLE);
                mErrorView.setVisibility(GONE);
                break;
            case STATE_ERROR:
                mPaymentWebView.setVisibility(GONE);
                mProgressBarView.setVisibility(GONE);
                mErrorView.setVisibility(VISIBLE);
                break;
            case STATE_WEB:
                mPaymentWebView.setVisibility(VISIBLE);
                mProgressBarView.setVisibility(GONE);
                mErrorView.setVisibility(GONE);
                break;
        }
    }

    /*
    将log信息追加到屏幕上的调试视图（如存在）
    */
    public void log(String log) {
        // Text is appended as given with no separator, so the caller must add any newlines.
        if (mLogView != null) {
            mLogView.append(log );
        }

    }

    /*
    初始化整体UI
    */
    private void initView() {
        // Density converts dp sizes to pixels, and the int casts below truncate. For example, 44
        // dp becomes 88 px at density 2.0 and 66 px at density 1.5.
        mDensity = getContext().getResources().getDisplayMetrics().density;
        final LocalizationUtil localizationUtil = LocalizationUtil.getInstance(getContext());

        Drawable bg = ViewUtils.loadNinePatchDrawableFromAsset(this.getContext(), "rm_login_background");
        setBackgroundDrawable(bg);

        // title button bar
        int titleBarHeight = (int) (44 * mDensity);
        LayoutParams titleBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
        mTitleView = new RelativeLayout(this.getContext());
        // Id 2000 is the anchor that the web, progress and error panels reference with BELOW.
        mTitleView.setId(2000);
        titleBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTitleView.setLayoutParams(titleBarParams);
        Drawable titleBarBg = ViewUtils.loadNinePatchDrawableFromAsset(this.getContext(), "topbar");
        mTitleView.setBackgroundDrawable(titleBarBg);

        // The logo is 54 by 34 dp, inset 7 dp from the left and centred vertically in the bar.
        LayoutParams logoLayoutParams = new LayoutParams((int) (54 * mDensity), (int) (34 * mDensity));
        logoLayoutParams.leftMargin = (int) (7 * mDensity);
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        logoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView logoImage = new ImageView(getContext());
        logoImage.setLayoutParams(logoLayoutParams);
        Bitmap logo = ViewUtils.loadBitmapFromAsset(getContext(), "rm_logo_land.png");
        logoImage.setImageBitmap(logo);
        mTitleView.addView(logoImage);

        LayoutParams titleTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the whole bar, independent of the widths of the logo and the
        // button.
        titleTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView titleText = new TextView(this.getContext());
        titleText.setLayoutParams(titleTextLayoutParams);
        titleText.setText(localizationUtil.getString(PAYMENT_ACTIVITY_TITLE));
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);
        mTitleView.addView(titleText);

        // No click listener is set here; the host attaches one through getCloseButton.
        mCloseButton = new Button(this.getContext());
        LayoutParams closeParams = new LayoutParams((int) (65 * mDensity), (int) (34 * mDensity));
        closeParams.rightMargin = (int) (7 * mDensity);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mCloseButton.setLayoutParams(closeParams);
        StateListDrawable closeBtnBg = ViewUtils.loadNinePatchStateButton(getContext(), "rm_action_bt");
        mCloseButton.setBackgroundDrawable(closeBtnBg);
        mCloseButton.setText(localizationUtil.getString("send_reg_sms_cancal_button_title"));
        mCloseButton.setTextSize(15f);
        mCloseButton.setTextColor(Color.WHITE);
        mTitleView.addView(mCloseButton);

        // bottom button bar
        int bottomBarHeight = (int) (44 * mDensity);
        LayoutParams bottomBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, bottomBarHeight);
        mBottomView = new RelativeLayout(this.getContext());
        // Id 2001 is the anchor that the content panels reference with ABOVE.
        mBottomView.setId(2001);
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mBottomView.setLayoutParams(bottomBarParams);
        Drawable bottomBarBg = ViewUtils.loadNinePatchDrawableFromAsset(this.getContext(), "rm_navigate_bg");
        mBottomView.setBackgroundDrawable(bottomBarBg);
        // The whole bar is the tap target, not just the number text inside it.
        mBottomView.setClickable(true);
        mBottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSupportCall = false;
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PAYMENT_CONTACT_NUMBER));

                PackageManager pm = getContext().getPackageManager();
                // With flags 0, the query returns every activity that can handle the intent. An
                // empty list, as on a device without a dialer, leads to the toast instead of
                // startActivity.
                List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
                if (activities.size() != 0) {
                    isSupportCall = true;
                }
                if (isSupportCall) {
                    getContext().startActivity(intent);
                } else {
                    String msg = localizationUtil.getString(NOT_SUPPORT_CALL_FUNCTION);
                    ToastUtils.getInstance(getContext()).showTips(msg);
                }
            }
        });
        TextView frontText = new TextView(this.getContext());
        LayoutParams frontTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frontText.setLayoutParams(frontTextLayoutParams);
        frontText.setText(localizationUtil.getString(PAYMENT_ACTIVITY_BOTTOM_TEXT));
        frontText.setTextColor(Color.BLACK);
        frontText.setTextSize(14);

        TextView backText = new TextView(this.getContext());
        LayoutParams backTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backText.setLayoutParams(backTextLayoutParams);
        backText.setText(PAYMENT_CONTACT_NUMBER);
        backText.setTextColor(Color.BLUE);
        backText.setTextSize(14);

        // The horizontal LinearLayout puts the black label and the blue number side by side, and
        // its RelativeLayout params centre the pair in the bar.
        LinearLayout bottomTextLayout = new LinearLayout(getContext());
        bottomTextLayout.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams bottomTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomTextLayout.setLayoutParams(bottomTextLayoutParams);

        bottomTextLayout.addView(frontText);
        bottomTextLayout.addView(backText);

        mBottomView.addView(bottomTextLayout);

        // webview
        mPaymentWebView = new RenRenWebView(this.getContext());
        // MATCH_PARENT together with the BELOW and ABOVE rules confines the web view to the space
        // between the two bars.
        LayoutParams webViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webViewLayout.addRule(BELOW, 2000);
        webViewLayout.addRule(ABOVE, 2001);
        mPaymentWebView.setLayoutParams(webViewLayout);

        // progressbar
        ImageView progressBar = new ImageView(getContext());
        LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressLayoutParams);
        Bitmap rotateImg = ViewUtils.loadBitmapFromAsset(getContext(), "load_icon.png");
        progressBar.setImageBitmap(rotateImg);
        // The animation makes one full turn every 1500 ms, repeats forever and uses a linear
        // interpolator for a constant speed. The pivot is half the bitmap size multiplied by
        // density, so a 40 px wide bitmap at density 2.0 gets a pivot x of 40.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                (float) (0.5 * rotateImg.getWidth()  * mDensity), (float) (0.5 * rotateImg.getHeight() * mDensity));
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(getContext(), android.R.anim.linear_interpolator);
        rotateAnimation.setStartOffset(0);
        progressBar.startAnimation(rotateAnimation);
        // Id 5000 lets the loading text anchor itself ABOVE the spinning icon.
        progressBar.setId(5000);

        // progressbar's description Text
        TextView loadingTv = new TextView(this.getContext());
        loadingTv.setText(localizationUtil.getString(PAYMENT_LOADING_STRING));
        LayoutParams loadingTvLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The text spans the panel width and sits above the icon with a 20 px bottom margin; that
        // margin is not scaled by density.
        loadingTvLayoutParams.addRule(RelativeLayout.ABOVE, 5000);
        loadingTvLayoutParams.setMargins(0, 0, 0, 20);
        loadingTv.setLayoutParams(loadingTvLayoutParams);
        loadingTv.setGravity(Gravity.CENTER);


        mProgressBarView = new RelativeLayout(this.getContext());
        // The progress panel uses the same anchoring as the web view, so the three panels occupy
        // the same region and setUiForState decides which one shows.
        LayoutParams progressBarViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressBarViewLayout.addRule(BELOW, 2000);
        progressBarViewLayout.addRule(ABOVE, 2001);
        mProgressBarView.setLayoutParams(progressBarViewLayout);

        mProgressBarView.addView(progressBar);
        mProgressBarView.addView(loadingTv);

        // error view
        TextView errorTextView = new TextView(this.getContext());
        errorTextView.setText(localizationUtil.getString(PAYMENT_LOADING_ERROR));
        LayoutParams errorTvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorTvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorTextView.setLayoutParams(errorTvLayoutParams);
        mErrorView = new RelativeLayout(this.getContext());
        LayoutParams errorViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        errorViewLayout.addRule(BELOW, 2000);
        errorViewLayout.addRule(ABOVE, 2001);
        mErrorView.setLayoutParams(errorViewLayout);
        mErrorView.addView(errorTextView);

        // Children added later draw on top. The panels are anchored between the bars, so they do
        // not overlap them.
        addView(mTitleView);
        addView(mBottomView);
        addView(mPaymentWebView);
        addView(mProgressBarView);
        addView(mErrorView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 非竖屏下仅高度变化时：高度变小则隐藏标题栏和底栏，变大则显示
        if (w == oldw && h != oldh
                && getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            // A shrinking height passes true, which means hide.
            showTitleBar(h < oldh);
        }
    }

    public void showTitleBar(final boolean isHide) {
        // The work is posted rather than run inline because onSizeChanged is called during layout.
        // Posting lets getHeight and requestLayout run after that layout pass finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The target visibility is computed once and captured, so the end callback applies
                // the same value to both bars.
                final int finalVisibility = isHide ? GONE : VISIBLE;
                // Hiding slides the title bar from 0 up to minus its height, and showing slides it
                // from minus its height back to 0. With an 88 px bar, hiding animates from 0 to
                // -88.
                TranslateAnimation titleAnim = isHide
                        ? new TranslateAnimation(0, 0, 0, -mTitleView.getHeight())
                        : new TranslateAnimation(0, 0, -mTitleView.getHeight(), 0);
                titleAnim.setDuration(200);
                titleAnim.setRepeatCount(0);
                titleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility changes only when the animation ends, so the title bar stays
                        // drawn while it slides. The bottom bar has no animation of its own and
                        // switches at the same moment.
                        mTitleView.setVisibility(finalVisibility);
                        mBottomView.setVisibility(finalVisibility);
                        // Requests a new layout so the panels, whose BELOW and ABOVE anchors just
                        // changed visibility, are measured again.
                        requestLayout();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The slide offset is dropped at the end, so the final position comes only from
                // the visibility set in onAnimationEnd.
                titleAnim.setFillAfter(false);
                mTitleView.startAnimation(titleAnim);
            }
        });
    }
}
