/*
 * Opens the SDK's in-app web activity on a chosen page of a fixed site and submits a game score
 * for a PK invitation. Each start method first sets the same project key on EnvironmentUtil. It
 * then builds absolute URLs from BASE_URL plus a path, packs them as string extras with a
 * need_login flag, and launches RenrenActivity with startActivityForResult, so the caller gets the
 * result with its requestCode. The page methods differ in which URL goes into the "url" extra, in
 * whether login is fixed to true or read from RMConnectCenter, and in whether a score and base64
 * notes are appended as query parameters. submitScore opens no page and instead sends an
 * AcceptInvitationRequest through RMConnectCenter to the given listener.
 */
package com.meltavex.mobile.rmsdk.component.pk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meltavex.mobile.rmsdk.async.ResponseListener;
import com.meltavex.mobile.rmsdk.component.RenrenActivity;
import com.meltavex.mobile.rmsdk.component.util.StringUtils;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;
import com.meltavex.mobile.rmsdk.uapp.AcceptInvitationRequest;
import com.meltavex.mobile.rmsdk.uapp.AcceptInvitationResponse;

public class RenrenPKComponent {
    private static final String TAG = "RenrenPKComponent";
    private static void LOGD(String msg) {
    }

    /**
     * Upper bound on notes, counted in Java chars (UTF-16 code units) by startForInvitation before
     * any encoding: 100 chars pass and 101 throw.
     */
    private static final int MAX_NOTES_LENGTH = 100;
    private static final String BASE_URL = "http://3gapp.meltavex.com";

    /**
     * Every method here sets this key on EnvironmentUtil before it launches a page or sends a
     * request.
     */
    private static final String PROJECT_KEY = "13";

    private static final String APP_PAGE_URL = "/apppage";
    /**
     * Shares the APP_PAGE_URL path and adds "/noAuth". startForAppPage opens it when there is no
     * login, and every launcher except startForInvitation passes it as the not-logged-in home page
     * and prefix.
     */
    private static final String APP_PAGE_URL_NOT_LOGIN = APP_PAGE_URL
            + "/noAuth";
    private static final String GAME_PK_HOME = "/inviteWar/home";
    private static final String APP_ACTIVITY_PAGE_URL = "/activity/listActivity";

    private static final String APP_NEWS_PAGE_URL = "/apppage/feedindex";

    private static final String GAME_HISTORY_URL = "/inviteWar/fightInfos";

    private static final String GAME_INVITATION_INFO_URL = "/inviteWar/inviteInfos";

    /**
     * 邀请码
     */
    public static final String EXTRA_PK_ID = "invite_id";

    /**
     * 挑战好友UID
     */
    public static final String EXTRA_PK_FRIEND = "friend_id";

    /**
     * 游戏得分
     */
    public static final String EXTRA_PK_SCORE = "friend_score";

    /**
     * PK信息
     */
    public static final String EXTRA_PK_NOTES = "invite_notes";

    /**
     * 接受邀请，打开邀请信息页面（需要登录）
     * 
     * @param activity
     * @param requestCode
     */
    public static void startForAcceptInvitation(Activity activity,
            int requestCode) {
        EnvironmentUtil.getInstance(activity).setProjectKey(PROJECT_KEY);

        // home_page stays the app page, while the "url" extra set below points at the invitation
        // info page, so the page opened differs from the home page.
        String url = BASE_URL + APP_PAGE_URL + "?client_open=1";

        // Login is fixed to true here, unlike the activity, news and app pages, which read the
        // current state from RMConnectCenter.
        boolean isLogin = true;

        Intent intent = new Intent(activity, RenrenActivity.class);
        intent.putExtra("home_page", url);
        intent.putExtra("home_page_prefix", BASE_URL + APP_PAGE_URL);
        intent.putExtra("home_page_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("home_page_prefix_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("url", BASE_URL + GAME_INVITATION_INFO_URL
                + "?client_open=1&misc={17002,,}");
        intent.putExtra("need_login", isLogin);
        intent.putExtra("official_feed_prefix", BASE_URL + APP_NEWS_PAGE_URL);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 应用活动页面
     * 
     * @param activity
     * @param requestCode
     */
    public static void startForAppActivityPage(Activity activity,
            int requestCode) {
        EnvironmentUtil.getInstance(activity).setProjectKey(PROJECT_KEY);

        String url = BASE_URL + APP_PAGE_URL + "?client_open=1";

        // need_login reflects whether RMConnectCenter, reached through the application context,
        // currently reports a login.
        boolean isLogin = RMConnectCenter.getInstance(
                activity.getApplicationContext()).hasLogin();

        Intent intent = new Intent(activity, RenrenActivity.class);
        intent.putExtra("home_page", url);
        intent.putExtra("home_page_prefix", BASE_URL + APP_PAGE_URL);
        intent.putExtra("home_page_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("home_page_prefix_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("url", BASE_URL + APP_ACTIVITY_PAGE_URL);
        intent.putExtra("need_login", isLogin);
        intent.putExtra("official_feed_prefix", BASE_URL + APP_NEWS_PAGE_URL);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 应用快讯页面
     * 
     * @param activity
     * @param requestCode
     */
    public static void startForAppNewsPage(Activity activity, int requestCode) {
        // Same extras as startForAppActivityPage except "url", which is the news feed path, the
        // same path passed as official_feed_prefix.
        EnvironmentUtil.getInstance(activity).setProjectKey(PROJECT_KEY);

        String url = BASE_URL + APP_PAGE_URL + "?client_open=1";

        boolean isLogin = RMConnectCenter.getInstance(
                activity.getApplicationContext()).hasLogin();

        Intent intent = new Intent(activity, RenrenActivity.class);
        intent.putExtra("home_page", url);
        intent.putExtra("home_page_prefix", BASE_URL + APP_PAGE_URL);
        intent.putExtra("home_page_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("home_page_prefix_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("url", BASE_URL + APP_NEWS_PAGE_URL);
        intent.putExtra("need_login", isLogin);
        intent.putExtra("official_feed_prefix", BASE_URL + APP_NEWS_PAGE_URL);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 应用首页，未登录时打开未登录页面
     * 
     * @param activity
     * @param requestCode
     */
    public static final void startForAppPage(Activity activity, int requestCode) {
        EnvironmentUtil.getInstance(activity).setProjectKey(PROJECT_KEY);

        String homePage = BASE_URL + APP_PAGE_URL + "?client_open=1";

        boolean isLogin = RMConnectCenter.getInstance(
                activity.getApplicationContext()).hasLogin();

        // The page actually opened depends on login, while home_page keeps the logged-in address
        // either way. For example, with no session the url becomes BASE_URL + "/apppage/noAuth".
        String targetUrl = homePage;

        if (!isLogin) {
            targetUrl = BASE_URL + APP_PAGE_URL_NOT_LOGIN;
        }

        LOGD("[[AppPage]]==>" + targetUrl);

        Intent intent = new Intent(activity, RenrenActivity.class);
        intent.putExtra("home_page", homePage);
        intent.putExtra("home_page_prefix", BASE_URL + APP_PAGE_URL);
        intent.putExtra("home_page_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("home_page_prefix_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("url", targetUrl);
        intent.putExtra("need_login", isLogin);
        intent.putExtra("official_feed_prefix", BASE_URL + APP_NEWS_PAGE_URL);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Pk的历史记录
     * 
     * @param activity
     * @param requestCode
     */
    public static void startForHistoryPage(Activity activity, int requestCode) {
        EnvironmentUtil.getInstance(activity).setProjectKey(PROJECT_KEY);

        // History always passes need_login as true, and its home page and prefix are the PK home
        // path rather than the app page.
        boolean isLogin = true;

        Intent intent = new Intent(activity, RenrenActivity.class);
        intent.putExtra("home_page", BASE_URL + GAME_PK_HOME);
        intent.putExtra("home_page_prefix", BASE_URL + GAME_PK_HOME);
        intent.putExtra("home_page_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("home_page_prefix_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("url", BASE_URL + GAME_HISTORY_URL);
        intent.putExtra("need_login", isLogin);
        intent.putExtra("official_feed_prefix", BASE_URL + APP_NEWS_PAGE_URL);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Pk的历史记录，附带本次得分和经过 base64 编码的PK信息
     * 
     * @param activity
     * @param requestCode
     * @param score
     * @param notes
     */
    public static final void startForHistoryPage(Activity activity,
            int requestCode, double score, String notes) {
        EnvironmentUtil.getInstance(activity).setProjectKey(PROJECT_KEY);

        boolean isLogin = true;

        // Concatenating the double uses Double.toString, so a score of 12 gives "?score=12.0" and
        // a score of 1.0E7 gives "?score=1.0E7".
        String url = BASE_URL + GAME_HISTORY_URL
                + "?score="
                + score;

        String homePage = BASE_URL + GAME_PK_HOME
                + "?score="
                + score;

        LOGD("[[Notes]]==>" + notes);
        String encodedNotes = null;
        // Notes are appended only when both the input and its base64 form are non-empty, so null
        // or "" leaves both URLs carrying just the score. No length limit is checked in this
        // overload.
        if (!TextUtils.isEmpty(notes)) {
            encodedNotes = StringUtils.base64Encode(notes);
            if (!TextUtils.isEmpty(encodedNotes)) {
                // The same encoded value goes on both the PK home page and the history URL.
                homePage += "&notes=" + encodedNotes;
                url += "&notes=" + encodedNotes;
            }
            LOGD("[[Encoded Notes]]==>" + encodedNotes);
        }

        Intent intent = new Intent(activity, RenrenActivity.class);
        intent.putExtra("home_page", homePage);
        intent.putExtra("home_page_prefix", BASE_URL + GAME_PK_HOME);
        intent.putExtra("home_page_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("home_page_prefix_not_login",
                BASE_URL + APP_PAGE_URL_NOT_LOGIN);
        intent.putExtra("url", url);
        intent.putExtra("need_login", isLogin);
        intent.putExtra("official_feed_prefix", BASE_URL + APP_NEWS_PAGE_URL);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 游戏结束应该调用此方法，打开PK页面并带上本次得分
     * 
     * @param activity
     * @param requestCode
     * @param score
     *            本次游戏得分
     * @param notes
     *            PK信息，最多 100 个字符
     * @throws IllegalArgumentException
     */
    public static void startForInvitation(Activity activity, int requestCode,
            double score, String notes) throws IllegalArgumentException {

        // The project key is already set even if the length check below throws.
        EnvironmentUtil.getInstance(activity).setProjectKey(PROJECT_KEY);
        // The check runs on the raw text before encoding and before any intent is built. Null and
        // empty notes pass, and a 101-char string throws IllegalArgumentException.
        if (!TextUtils.isEmpty(notes)
                && notes.length() > MAX_NOTES_LENGTH) {
            throw new IllegalArgumentException(
                    "The maximum length of \"notes\" is "
                            + MAX_NOTES_LENGTH + ".");
        }

        String homePage = BASE_URL + GAME_PK_HOME
                + "?score="
                + score;

        LOGD("[[Notes]]==>" + notes);
        String encodedNotes = null;
        if (!TextUtils.isEmpty(notes)) {
            encodedNotes = StringUtils.base64Encode(notes);
            if (!TextUtils.isEmpty(encodedNotes)) {
                homePage += "&notes=" + encodedNotes;
            }
            LOGD("[[Encoded Notes]]==>" + encodedNotes);
        }

        // Here "url" and "home_page" are the same string, and the two not-logged-in extras are not
        // set, unlike every other launcher.
        Intent intent = new Intent(activity, RenrenActivity.class);
        intent.putExtra("home_page", homePage);
        intent.putExtra("home_page_prefix", BASE_URL + GAME_PK_HOME);
        intent.putExtra("url", homePage);
        intent.putExtra("need_login", true);
        intent.putExtra("official_feed_prefix", BASE_URL + APP_NEWS_PAGE_URL);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 提交游戏得分，并处理挑战结果
     * 
     * @param context
     * @param invitationId
     *            邀请码
     * @param score
     *            得分
     * @param listener
     */
    public static void submitScore(Context context, long invitationId,
            float score, ResponseListener<AcceptInvitationResponse> listener) {
        LOGD("invitationId, score=" + invitationId + ", " + score);
        // With a null context nothing is sent and the listener is never passed on, so the caller
        // gets no callback.
        if (context != null) {
            EnvironmentUtil.getInstance(context).setProjectKey(PROJECT_KEY);
            // The request is built from the invitation id and float score, and the listener goes
            // to RMConnectCenter.request together with it.
            RMConnectCenter.getInstance(context).request(
                    new AcceptInvitationRequest.Builder(invitationId, score).create(),
                    listener);
        }
    }
}
