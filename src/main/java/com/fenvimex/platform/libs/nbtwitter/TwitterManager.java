/*
 * Runs an OAuth 1.0a login against Twitter through the scribe library, then posts a status with an
 * image, fetches the signed-in user's info and pages through friend ids. A static table holds one
 * manager per app key. CreateInstance builds a manager, initialize restores any saved access token
 * from TwitterSession, and getInstance returns the manager of the key initialized last. Login runs
 * as two background steps, request token then access token, and each step reports to a main-thread
 * Handler that shows the web dialog, sends a pending post or calls the listener. A post asked for
 * before login is kept in mIsTryingToPost, mPostMessage and mPostImage and sent once login
 * succeeds.
 */
package com.fenvimex.platform.libs.nbtwitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Window;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.data.NBJSONUtil;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterManager
{

	private final static String LOG_TAG = "Platform";

	private OAuthService m_cService = null;
	private Token m_cAccessToken = null;
	private TwitterSession m_cSession = null;
	private ProgressDialog m_cProgressDlg = null;
	private Handler m_cHandler = null;

	private TwitterEventListener m_pListener = null;

	/**
	 * Managers keyed by app key; null until Initialize or the first CreateInstance, so calling
	 * getInstance before either throws NullPointerException.
	 */
	private static Hashtable<String, TwitterManager> s_cTwitterManagers = null;

	/**
	 * Static, unlike the secret and callback, so it holds the key of whichever manager was
	 * initialized last, and getInstance looks up that key.
	 */
	private static String m_szAppKey = null;
	private String m_szAppSecret = null;
	private String m_szAppCallback = null;

	private JSONObject m_UserInfo = null;
	/**
	 * Comma-joined friend ids gathered by requestFriendIds, e.g. pages [12,34] and [56] give
	 * "12,34,56"; null before the first request and after logout.
	 */
	StringBuffer mFriendIds;

	public String getAppKey()
	{
		return m_szAppKey;
	}

	public String getAppSecret()
	{
		return m_szAppSecret;
	}

	public String getAppCallback()
	{
		return m_szAppCallback;
	}

	/**
	 * Replaces the table, dropping every manager created so far.
	 */
	public static void Initialize()
	{
		s_cTwitterManagers = new Hashtable<String, TwitterManager>();
	}

	public static TwitterManager getInstance()
	{
		return s_cTwitterManagers.get(m_szAppKey);
	}

	/**
	 * When a manager already exists for szAppKey it is returned as is, so szSecret and szUrlScheme
	 * are ignored on repeat calls, while a non-null listener still replaces the current one.
	 * Returns null and creates nothing when there is no current activity.
	 */
	public static TwitterManager CreateInstance(TwitterEventListener pListener, String szAppKey, String szSecret, String szUrlScheme)
	{
		TwitterManager pManager = null;

		Activity activity = GetActivity();
		if (activity == null)
		{
			JLogger.e(LOG_TAG, "GetContext() == null");
		}
		else
		{
			if (s_cTwitterManagers == null)
				Initialize();

			pManager = s_cTwitterManagers.get(szAppKey);
			if (pManager == null)
			{
				pManager = new TwitterManager();
				pManager.initialize(szAppKey, szSecret, szUrlScheme);
				s_cTwitterManagers.put(szAppKey, pManager);
			}

			if (pListener != null)
				pManager.setEventListener(pListener);
		}

		return pManager;
	}

	public static Context GetContext()
	{
		return NBContextManager.getInstance().getCurrentContext();
	}

	public static Activity GetActivity()
	{
		return NBContextManager.getInstance().getCurrentActivity();
	}

	/**
	 * The progress dialog and Handler are built inside a Runnable posted to the UI thread, so they
	 * exist only after it has run; authorize and processToken use both. A Handler created there is
	 * bound to the UI thread's looper, which is how the worker threads below get their results
	 * back onto the main thread.
	 */
	private TwitterManager()
	{
		Activity activity = GetActivity();
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_cProgressDlg = new ProgressDialog(GetActivity());
				m_cProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

				// what: 0 = success, 1 = error; arg1: 1 = request token step, 2 = access token step
				m_cHandler = new Handler()
				{
					public void handleMessage(Message msg)
					{
						// Every message closes the dialog opened by authorize or processToken,
						// whatever the outcome.
						m_cProgressDlg.dismiss();
						if (msg.what == 1)
						{
							if (msg.arg1 == 1)
							{
								JLogger.d(LOG_TAG, "Error getting request token");
								if(m_pListener!=null){
									// With a post pending, a failure is reported as a publish
									// error rather than a login error, and the pending post is
									// dropped.
									if(mIsTryingToPost)
										m_pListener.onTwitterPublishUpdateError();
									else
										m_pListener.onTwitterLoginError();
								}
								mIsTryingToPost = false;
								
							}
							else
							{
								JLogger.d(LOG_TAG, "Error getting access token");
								if(m_pListener!=null){
									if(mIsTryingToPost)
										m_pListener.onTwitterPublishUpdateError();
									else
										m_pListener.onTwitterLoginError();
								}
								mIsTryingToPost = false;
							}
						}
						else
						{
							// Request token step succeeded: obj carries the authorization URL to
							// open in the web dialog.
							if (msg.arg1 == 1)
								showLoginDialog((String) msg.obj);
							else
							{
								JLogger.d(LOG_TAG, "Login successful");
								if (m_pListener != null)
								{
									// The pending post is sent only when a listener is set; with
									// no listener the flag stays set for the next login.
									if (mIsTryingToPost)
									{
										postMessageWithImage(mPostMessage, mPostImage);
										mIsTryingToPost = false;
									}
									else
										m_pListener.onTwitterLoginSuccess(m_cAccessToken);
								}
							}
						}
					}
				};
			}
		});
	}

	/**
	 * Stores the credentials, opens the per-key session storage and restores a saved access token,
	 * so isLoggedIn can be true right after creation without a new login; the callback scheme is
	 * passed to scribe for the authorization step.
	 */
	private void initialize(String szAppKey, String szSecret, String szUrlScheme)
	{
		m_szAppKey = szAppKey;
		m_szAppSecret = szSecret;
		m_szAppCallback = szUrlScheme;

		m_cSession = new TwitterSession(GetContext(), szAppKey);

		m_cAccessToken = m_cSession.LoadAccessToken();

		m_cService = new ServiceBuilder()
							.provider(TwitterApi.class)
							.apiKey(szAppKey)
							.apiSecret(szSecret)
							.callback(szUrlScheme)
							.build();
	}

	public void setEventListener(TwitterEventListener pListener)
	{
		m_pListener = pListener;
	}

	/**
	 * Pending-post state: postMessageWithImage writes it when not logged in, and login or the
	 * Handler reads it after a successful login.
	 */
	private boolean mIsTryingToPost = false;
	private String mPostMessage;
	private String mPostImage;

	/**
	 * When already logged in this completes at once, sending a pending post or reporting success
	 * with the stored token. Otherwise authorize is started on the UI thread, because it shows the
	 * progress dialog.
	 */
	public void login()
	{
		if (isLoggedIn())
		{
			if (m_pListener != null)
			{
				if (mIsTryingToPost)
				{
					postMessageWithImage(mPostMessage, mPostImage);
					mIsTryingToPost = false;
				}
				else
					m_pListener.onTwitterLoginSuccess(m_cAccessToken);
			}
		}
		else
		{
			try
			{
				Activity activity = GetActivity();
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							authorize(m_pListener);
						}
						catch (Exception e)
						{
							JLogger.e("Twitter", "TwitterException during login", e);
						}
					}
				});
			}
			catch (Exception e)
			{
				JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
			}
		}

	}

	/**
	 * Shows the progress dialog, then fetches a request token on a worker thread because it is a
	 * network call. The token is saved so processToken can load it later, and the Handler gets
	 * arg1=1 with what=0 and the authorization URL, or what=1 and an empty string.
	 */
	public void authorize(TwitterEventListener pListener)
	{
		if (GetContext() == null)
		{
			JLogger.e(LOG_TAG, "Invalid context when authorizing twitter");
		}
		else
		{

			m_cProgressDlg.setMessage("Initializing ...");
			m_cProgressDlg.show();

			try
			{
				new Thread()
				{
					@Override
					public void run()
					{
						String szRequestUrl = "";
						// Stays 1 (error) unless both the token fetch and the URL build finish.
						int status = 1;
						try
						{
							JLogger.e(LOG_TAG, "retriving request token");

							// get request token
							JLogger.d(LOG_TAG, "Fetching the Request Token...");
							Token cRequestToken = m_cService.getRequestToken();
							m_cSession.SaveRequestToken(cRequestToken);

							// request token should have a url to open
							JLogger.d(LOG_TAG, "fetching authorization url");
							szRequestUrl = m_cService.getAuthorizationUrl(cRequestToken);
							// The message below is sent on both paths, so the progress dialog is
							// always dismissed.
							status = 0;
							JLogger.d(LOG_TAG, "Request token url " + szRequestUrl);
						}
						catch (Exception e)
						{
							JLogger.d(LOG_TAG, "Failed to get request token: " + e);
							e.printStackTrace();
						}

						// send the message
						m_cHandler.sendMessage(m_cHandler.obtainMessage(status, 1, 0, szRequestUrl));
					}
				}.start();
			}
			catch (Exception e)
			{
				JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
			}
		}
	}

	/**
	 * Second OAuth step, called with the URL the web dialog ends on. The verifier is read from
	 * that URL on the calling thread, and the token exchange runs on a worker thread. On success
	 * the access token is stored and the request token removed, and in every case the Handler gets
	 * arg1=2.
	 */
	public void processToken(String callbackUrl)
	{
		m_cProgressDlg.setMessage("Finalizing ...");
		m_cProgressDlg.show();

		// get the pin
		String szPin = getVerifier(callbackUrl);

		try
		{
			new Thread()
			{
				@Override
				public void run()
				{
					int status = 1;
					try
					{
						JLogger.d(LOG_TAG, "onResume szPin:" + szPin);
						Verifier cVerifier = new Verifier(szPin);

						JLogger.d(LOG_TAG, "Trading the Request Token for an Access Token...");
						// Read back from preferences, where authorize saved it, rather than held
						// in memory.
						Token cRequestToken = m_cSession.LoadRequestToken();
						m_cAccessToken = m_cService.getAccessToken(cRequestToken, cVerifier);

						JLogger.d(LOG_TAG, "Got the Access Token!");

						m_cSession.SaveAccessToken(m_cAccessToken);
						m_cSession.ClearRequestToken();

						status = 0;
					}
					catch (Exception e)
					{
						JLogger.d(LOG_TAG, "Error getting access token");
						e.printStackTrace();
					}

					JLogger.d(LOG_TAG, "sending message to main thread");
					m_cHandler.sendMessage(m_cHandler.obtainMessage(status, 2, 0));
				}
			}.start();
		}
		catch (Exception e)
		{
			JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
		}
	}

	private String getVerifier(String callbackUrl)
	{
		JLogger.e(LOG_TAG, "callbackUrl:" + callbackUrl);
		Uri uri = Uri.parse(callbackUrl);
		String verifier = uri.getQueryParameter("oauth_verifier");

		return verifier;
	}

	/**
	 * The dialog's onComplete passes its value to processToken as the callback URL. onError
	 * reports a login error even when a post was pending, and clears the pending flag.
	 */
	private void showLoginDialog(String url)
	{
		JLogger.d(LOG_TAG, "Twitter Login url: " + url);
		new TwitterDialog(
								this,
								url,
								new TwitterDialog.TwDialogListener()
								{

									@Override
									public void onComplete(String value)
									{
										JLogger.d(LOG_TAG, "showLoginDialog complete: " + value);
										processToken(value);
									}

									@Override
									public void onError(String value)
									{
										JLogger.e(LOG_TAG, "TwitterManager.showLoginDialog ERROR: " + value);
										if (m_pListener != null)
											m_pListener.onTwitterLoginError();
										mIsTryingToPost = false;
									}

								}).show();
	}

	/**
	 * Only checks that a saved or newly traded access token is held, not that Twitter still
	 * accepts it.
	 */
	public boolean isLoggedIn()
	{
		return m_cAccessToken != null;
	}

	/**
	 * Clears both stored tokens and the cached user info and friend ids. The app key, service and
	 * listener stay, so login can run again at once.
	 */
	public void logout()
	{
		m_cSession.ClearRequestToken();
		m_cSession.ClearAccessToken();
		m_cAccessToken = null;
		m_UserInfo = null;
		mFriendIds = null;
	}

	/**
	 * When not logged in, the message and image are kept and login starts, and it posts them if it
	 * succeeds. When logged in, the base64 image is decoded and written as twitterUpload.png in a
	 * folder named after the current activity on external storage, then PostActivity opens with
	 * the message; publishPost uploads that same file.
	 */
	public void postMessageWithImage(String szMessage, String szImageBase64)
	{
		if (!isLoggedIn())
		{
			JLogger.d(LOG_TAG, "TwitterManager.login must be called and completed first!");
			mIsTryingToPost = true;
			mPostMessage = szMessage;
			mPostImage = szImageBase64;
			login();
		}
		else
		{
			try
			{
				String imageName = "twitterUpload.png";
				File imageFileFolder = new File(Environment.getExternalStorageDirectory(), GetActivity().getLocalClassName());
				if (!imageFileFolder.exists())
				{
					imageFileFolder.mkdir();
				}
				File imageFileName = new File(imageFileFolder, imageName);

				FileOutputStream out;
				out = new FileOutputStream(imageFileName);

				byte[] decodedString = Base64.decode(szImageBase64, Base64.DEFAULT);
				Bitmap pic = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				// PNG is lossless, so Android ignores the quality value 90.
				pic.compress(Bitmap.CompressFormat.PNG, 90, out);

				out.flush();
				out.close();
			}
			catch (Exception e)
			{
				// A failed decode or write is only logged; PostActivity still opens, and
				// publishPost later reads whatever file is at that path.
				e.printStackTrace();
			}

			Activity activity = NBContextManager.getInstance().getCurrentActivity();
			Intent i = new Intent(activity, PostActivity.class);
			i.putExtra(PostActivity.EXTRA_CONTENT, szMessage);
			activity.startActivity(i);
		}
	}

	/**
	 * onPostFailed and onPostDone first return to the main activity and then notify the listener;
	 * with no listener they do nothing, and the post screen stays open.
	 */
	public void onPostFailed()
	{
		if (m_pListener != null)
		{
			CloseActivity();
			m_pListener.onTwitterPublishUpdateError();
		}
	}

	public void onPostDone()
	{
		if (m_pListener != null)
		{
			CloseActivity();
			m_pListener.onTwitterPublishUpdateSuccess();
		}
	}

	/**
	 * Needs NBContextManager to hold both the post activity and the main activity at this point.
	 */
	private void CloseActivity()
	{
		Activity twitterActivity = NBContextManager.getInstance().getPostActivity();
		Intent intent = new Intent();
		intent.setClass(twitterActivity, NBContextManager.getInstance().getMainActivity().getClass());
		// Clear the top of stack so the Main activity becomes the starting Activity (The parent of the current top Activity)
		// and finish the current activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		twitterActivity.startActivity(intent);
	}

	/**
	 * Sends the message and the saved twitterUpload.png as one multipart POST, signed with the
	 * access token, on a worker thread. The multipart body is written to bytes first so scribe can
	 * carry it as the payload, and its content type, boundary included, is copied into the header.
	 * A 200 reply reports success; any other code, a connection RuntimeException or any other
	 * exception reports failure.
	 */
	public void publishPost(final String szMessage)
	{
		try
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{

					JLogger.d(LOG_TAG, "now we're going to send an update:" + szMessage);

					try
					{
						OAuthRequest request = new OAuthRequest(Verb.POST, "https://api.twitter.com/1.1/statuses/update_with_media.json");
						MultipartEntity entity = new MultipartEntity();
						File imageFileFolder = new File(Environment.getExternalStorageDirectory(), GetActivity().getLocalClassName());
						entity.addPart("status", new StringBody(szMessage, Charset.forName("UTF-8")));// set text
						entity.addPart("media", new FileBody(new File(imageFileFolder, "twitterUpload.png")));// set image
						// then set the entity
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						entity.writeTo(out);
						request.addPayload(out.toByteArray());
						request.addHeader(entity.getContentType().getName(), entity.getContentType().getValue());
						m_cService.signRequest(m_cAccessToken, request);

						try
						{
							Response response = request.send();
							JLogger.d(LOG_TAG, "Got it! Lets see what we found...");
							JLogger.d(LOG_TAG, "Code:" + response.getCode() + " header:" + response.getHeaders());
							JLogger.d(LOG_TAG, "Response: " + response.getBody());
							if (response.getCode() == 200)
								onPostDone();
							else
								onPostFailed();
						}
						catch (RuntimeException e)
						{
							JLogger.d(LOG_TAG, "Twitter Connection Cann't be created!");
							onPostFailed();
						}

					}
					catch (Exception e)
					{
						JLogger.e(LOG_TAG, " Unexpected exception: " + e.getMessage(), e);
						onPostFailed();
					}
				}
			}).start();

		}
		catch (Exception e)
		{
			JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
			onPostFailed();
		}
	}

	/**
	 * Reports the user id through the listener, using the cached user info when present and
	 * otherwise fetching verify_credentials on a worker thread. Nothing happens, not even a
	 * callback, when no access token is held.
	 */
	public void requstUserInfo()
	{

		if (m_cAccessToken != null)
		{
			// Do not repeat getUserInfo if we have the m_userInfo JSONObject.
			if (m_UserInfo != null)
			{
				try
				{
					m_pListener.onTwitterGetUserIdDidComplete(m_UserInfo.getString("id"));
				}
				catch (JSONException e)
				{
					m_pListener.onTwitterGetUserIdDidNotComplete();
					e.printStackTrace();
				}
			}
			else
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						OAuthRequest request = new OAuthRequest(Verb.GET, "https://api.twitter.com/1.1/account/verify_credentials.json");
						m_cService.signRequest(m_cAccessToken, request);
						Response response;
						try
						{
							response = request.send();
						}
						catch (RuntimeException e)
						{
							JLogger.d(LOG_TAG, "Twitter Connection Cann't be created!");
							m_pListener.onTwitterGetUserIdDidNotComplete();
							return;
						}

						JLogger.d(LOG_TAG, "TwitterManager.getUserId: from https://api.twitter.com/1.1/account/verify_credentials.json");
						JLogger.d(LOG_TAG, "Response Code:" + response.getCode());

						// Only a successful reply is cached; after a failed one the next call asks
						// again.
						JSONObject userInfo = NBJSONUtil.convertToJson(response.getBody());
						if (response.getCode() == 200)
							m_UserInfo = userInfo;

						try
						{
							// The id is read from the reply even when its code is not 200; a body
							// without an id goes to the not-complete callback.
							m_pListener.onTwitterGetUserIdDidComplete(userInfo.getString("id"));
						}
						catch (Exception e)
						{
							m_pListener.onTwitterGetUserIdDidNotComplete();
							e.printStackTrace();
						}
					}
				}).start();

			}
		}
	}

	/**
	 * Needs user info cached by requstUserInfo. mFriendIds is reset first, and because run() is
	 * called directly the paging loop runs on the calling thread, unlike the other requests.
	 */
	public void requestFriendIds(final String userId, final int startCursor)
	{
		JLogger.d(LOG_TAG, "TwitterManager.requestFriendIds");
		if (m_UserInfo == null)
		{
			JLogger.e("TwitterManager", "m_UserInfo == null, you need login to twitter");
		}
		else
		{
			mFriendIds = new StringBuffer();

			new Runnable()
			{
				@Override
				public void run()
				{					
					int currentCursor = startCursor;
					// Fetches pages until one has no ids or next_cursor is 0, e.g. start cursor -1
					// with next_cursor 1234 and then 0 makes two requests; a JSONException ends
					// the loop with the error callback.
					for (;;)
					{
						OAuthRequest request = new OAuthRequest(Verb.GET,
								"https://api.twitter.com/1.1/friends/ids.json?cursor="+currentCursor+"&user_id="+userId);
						m_cService.signRequest(m_cAccessToken, request);
						Response response = request.send();

						try
						{
							String tmpFriendids = NBJSONUtil.convertToJson(response.getBody()).getString("ids");
							if (tmpFriendids.equalsIgnoreCase("[]"))
							{
								JLogger.i("TwitterManager", "no friend(ids=[]) when request cursor "+currentCursor);
								if (m_pListener != null)
									m_pListener.onTwitterRequestFriendSuccess();
								return;
							}

							// The ids value is the JSON array's text, so brackets, commas and
							// spaces are all delimiters: "[12, 34]" yields the tokens 12 and 34.
							StringTokenizer friendids = new StringTokenizer(tmpFriendids, "[,] ");
							while (friendids.hasMoreTokens())
							{
								String id = friendids.nextToken();
								// Only the first id goes in without a leading comma, across all
								// pages of one request.
								if (mFriendIds.length() == 0)
								{
									mFriendIds.append(id);
								}
								else
								{
									mFriendIds.append("," + id);
								}
							}
							
							String next_cursor = NBJSONUtil.convertToJson(response.getBody()).getString("next_cursor");
							currentCursor=Integer.parseInt(next_cursor);
							if(currentCursor==0)
							{
								JLogger.i("TwitterManager", "no more friend(next_cursor == 0)");
								if (m_pListener != null)
									m_pListener.onTwitterRequestFriendSuccess();
								return;
							}
							
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							if (m_pListener != null)
								m_pListener.onTwitterRequestFriendError();
							return;
						}
					}
				}
			}.run();
		}
	}

	/**
	 * Returns "no_id" both before any request and when no ids were gathered, so callers cannot
	 * tell the two apart.
	 */
	public String getFriendIds()
	{
		String ret;
		if (mFriendIds == null)
		{
			ret = "no_id";
		}
		else
		{
			ret = mFriendIds.toString();
			if (ret.isEmpty())
				ret = "no_id";
		}
		return ret;
	}

	/**
	 * Returns "no_session" when no user info is cached, and "" when the cached object has no id.
	 */
	public String getUserId()
	{
		String ret;
		if (m_UserInfo == null)
		{
			JLogger.e("TwitterManager", "m_UserInfo == null, you need login to twitter");
			ret = "no_session";
		}
		else
		{
			ret = "";
			try
			{
				ret = m_UserInfo.getString("id");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns "no_session" when no user info is cached, and "" when the cached object has no name.
	 */
	public String getUserName()
	{
		String ret;
		if (m_UserInfo == null)
		{
			JLogger.e("TwitterManager", "m_UserInfo == null, you need login to twitter");
			ret = "no_session";
		}
		else
		{
			ret = "";
			try
			{
				ret = m_UserInfo.getString("name");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}
}
