/*
 * Wraps the Facebook Android SDK for the platform. A static registry holds one manager per app
 * key, and each manager owns a Session around a Facebook object and reports outcomes to a single
 * FacebookEventListener. Callers get a manager from CreateInstance, which builds and restores the
 * session on first use. Login, posting, user and friend queries and dialogs are then posted to the
 * current activity's UI thread and run through AsyncFacebookRunner or SDK dialogs. The host
 * activity must forward its results to the static onActivityResult so that authorization can
 * finish, and friend-query rows are kept in an array that getFriendInfo reads back by index.
 */
package com.fenvimex.platform.libs.nbfacebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.data.NBJSONUtil;
import org.scribe.model.Token;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
	private static final String FB_MGR_TAG = "FacebookManager";
	private static final String LOG_TAG = "Platform";

	// Fields
	private String m_szAppKey;
	private String m_szAppSecret;
	private String m_szAppCallback;
	/**
	 * Every call to the listener is guarded by a null check, so while no listener is set, outcomes
	 * go unreported.
	 */
	private FacebookEventListener m_pListener;
	/**
	 * Holds the Facebook object and saves or restores its token. It is built in initialize, and
	 * most methods use it without checking it, so a manager must come from CreateInstance.
	 */
	private Session m_pSession;

	/**
	 * Holds the rows of the most recent friends query. Both TryGetFacebookFriends methods write it
	 * and getFriendInfo reads it, so whichever query completes last decides what getFriendInfo
	 * returns.
	 */
	private JSONArray m_dataArray = null;
	/**
	 * Maps each app key to its manager. CreateInstance creates it lazily, and onActivityResult
	 * walks it to reach every session.
	 */
	private static Hashtable<String, FacebookManager> s_cFacebookManager;

	private static final int FB_FRIENDLIST_LIMIT = 50;

	// Properties
	public String getAppKey() {
		return m_szAppKey;
	}

	public String getAppSecret() {
		return m_szAppSecret;
	}

	public String getAppCallback() {
		return m_szAppCallback;
	}

	/**
	 * The constructor is private so that instances come only from CreateInstance, which also runs
	 * initialize and registers them.
	 */
	private FacebookManager() {

	}

	// Workaround method to get user id from facebook
	// through 'me' object from Facebook Graph Requests.
	public void getUserId() {
		JLogger.d("Fenvimex Platform", FB_MGR_TAG + ": Get Use Id");

		try {
			// Posting needs a current activity. Without one, the exception is caught below and
			// only logged, so the listener hears nothing.
			GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The Graph "me" request runs on AsyncFacebookRunner's own thread, so the
					// callbacks below run off the UI thread.
					new AsyncFacebookRunner(m_pSession.GetFacebook()).request("me", new RequestListener() {
						@Override
						public void onMalformedURLException(MalformedURLException e, Object state) {
							if (null != m_pListener) {
								m_pListener.onFacebookGetUserIdDidNotComplete();
							}
						}

						@Override
						public void onIOException(IOException e, Object state) {
							if (null != m_pListener) {
								m_pListener.onFacebookGetUserIdDidNotComplete();
							}
						}

						@Override
						public void onFileNotFoundException(FileNotFoundException e, Object state) {
							if (null != m_pListener) {
								m_pListener.onFacebookGetUserIdDidNotComplete();
							}
						}

						@Override
						public void onFacebookError(FacebookError e, Object state) {
							if (null != m_pListener) {
								m_pListener.onFacebookGetUserIdDidNotComplete();
							}
						}

						@Override
						public void onComplete(String response, Object state) {
							if (null != m_pListener) {
								// A response that is not JSON is a failed request.
								JSONObject me = null;
								JSONObject userInfo = null;
								try {
									me = new JSONObject(response);
									userInfo = new JSONObject();
								} catch (JSONException e) {
									e.printStackTrace();
									m_pListener.onFacebookGetUserIdDidNotComplete();
									return;
								}

								// The three copies share one try block, so a missing field stops
								// the copying. A response without first_name yields only
								// {"id":...}, and that is still delivered as success.
								try {
									userInfo.put("id", me.getString("id"));
									userInfo.put("first_name", me.getString("first_name"));
									userInfo.put("last_name", me.getString("last_name"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								m_pListener.onFacebookGetUserIdDidComplete(userInfo.toString());
							}
						}
					});
				}
			});
		} catch (Exception e) {
			JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
		}
	}

	/**
	 * Replaces the registry with an empty one, which drops any managers already registered.
	 */
	public static void Initialize() {
		s_cFacebookManager = new Hashtable<String, FacebookManager>();
	}

	/**
	 * Creates a bookkeeping instance of the facebook connect sdk.
	 * 
	 * @param pListener
	 *            - The NBFacebook listener.
	 * @param szAppKey
	 *            - The application's API Key.
	 * @param szSecret
	 *            - The application's Secret.
	 */
	public static FacebookManager CreateInstance(FacebookEventListener pListener, String szAppKey, String szSecret,
			String szUrlScheme) {
		// Returns null when there is no current context. Otherwise it returns the manager
		// registered for szAppKey and builds one on the first request. A later call with the same
		// key reuses that manager as is, so its szSecret and szUrlScheme are ignored.
		JLogger.d("Fenvimex Platform", "Creating FacebookManager instance. App ID: " + szAppKey);
		FacebookManager pManager = null;
		if (null == GetContext()) {
			JLogger.e("Fenvimex Platform", "GetContext() == null");
			return pManager;
		}

		if (null == s_cFacebookManager) {
			JLogger.w("Fenvimex Platform", "Creating FacebookManager registry.");
			FacebookManager.Initialize();
		}

		pManager = s_cFacebookManager.get(szAppKey);
		if (null == pManager) {
			JLogger.d("Fenvimex Platform", "Creating new FacebookManager instance.");
			pManager = new FacebookManager();
			pManager.initialize(szAppKey, szSecret, szUrlScheme);
			s_cFacebookManager.put(szAppKey, pManager);
		}

		// A null listener leaves the manager's existing listener in place. A non-null one replaces
		// it for every holder of this manager.
		if (null != pListener) {
			pManager.setEventListener(pListener);
		}

		JLogger.d("Fenvimex Platform", "FacebookManager instance: " + pManager);
		return pManager;
	}

	/**
	 * GetContext and GetActivity ask the platform context manager on every call, so they return
	 * whatever is current at that moment, not what was current when the manager was created.
	 */
	public static Context GetContext() {
		return NBContextManager.getInstance().getCurrentContext();
	}

	public static Activity GetActivity() {
		return NBContextManager.getInstance().getCurrentActivity();
	}

	/**
	 * The activity result carries no app key, so it is forwarded to every registered manager. Each
	 * manager passes it to its Facebook object's authorizeCallback.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (null == FacebookManager.s_cFacebookManager) {
			// Not yet created so no need to forward.
			return;
		}

		Collection<FacebookManager> fbMgrs = FacebookManager.s_cFacebookManager.values();
		for (FacebookManager fbMgr : fbMgrs) {
			fbMgr.activityResult(requestCode, resultCode, data);
		}
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
		// Managers whose session was never built are skipped.
		if (null == m_pSession || null == m_pSession.GetFacebook()) {
			return;
		}

		m_pSession.GetFacebook().authorizeCallback(requestCode, resultCode, data);
	}

	private void initialize(String szAppKey, String szSecret, String szUrlScheme) {
		// Runs once per manager, from CreateInstance, before the manager is registered.
		m_szAppKey = szAppKey;
		m_szAppSecret = szSecret;
		m_szAppCallback = szUrlScheme;

		// A session is built only if none exists. The new Facebook object is created for this app
		// key, and any saved token is then restored from the current context.
		if (null == m_pSession || null == m_pSession.GetFacebook()) {
			JLogger.d("Fenvimex","FacebookManager"+"creating/restoring facebook session");
			m_pSession = new Session(new Facebook(m_szAppKey));
			m_pSession.restore(GetContext());
		}
	}

	public void setEventListener(FacebookEventListener pListener) {
		m_pListener = pListener;
	}

	public void login() {

		JLogger.d("Fenvimex", "FacebookManager login function called: ");

		JLogger.d("Fenvimex", "FacebookManager" + " attemping to login");
		// When the held token is still valid, login reports success at once on the calling thread
		// without showing any dialog. Otherwise it clears the saved session and starts
		// authorization on the UI thread.
		final Facebook facebook = m_pSession.GetFacebook();
		if (facebook.isSessionValid()) {
			if (null != m_pListener) {
				// The platform Token carries the Facebook access token, with an empty string as
				// its secret.
				m_pListener.onFacebookLoginSuccess(new Token(facebook.getAccessToken(), ""));
			}
		} else {
			m_pSession.clearSavedSession(GetContext());

			try {
				GetActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Asks for the publish_stream and offline_access permissions. Cancel,
						// dialog errors and Facebook errors below all map to onFacebookLoginError,
						// so a listener cannot tell them apart.
						m_pSession.GetFacebook().authorize( //
								GetActivity(), //
								new String[] { "publish_stream", "offline_access" }, //
								new DialogListener() {
									@Override
									public void onComplete(Bundle values) {
										JLogger.d("Fenvimex", "FacebookManager"
												+ ".facebook.authorize: onComplete. ");
										// The new token is saved before the listener is told, so a
										// manager built later can restore it in initialize.
										m_pSession.save(GetContext());
										if (null != m_pListener) {
											m_pListener.onFacebookLoginSuccess(new Token(m_pSession.GetFacebook().getAccessToken(), ""));
										}
									}

									@Override
									public void onFacebookError(FacebookError error) {
										JLogger.d("Fenvimex", "FacebookManager"
												+ ".facebook.authorize: onFacebookError. " + error);
										if (null != m_pListener) {
											m_pListener.onFacebookLoginError();
										}
									}

									@Override
									public void onError(DialogError e) {
										JLogger.d("Fenvimex", "FacebookManager"
												+ ".facebook.authorize: onError. " + e);
										if (null != m_pListener) {
											m_pListener.onFacebookLoginError();
										}
									}

									@Override
									public void onCancel() {
										JLogger.d("Fenvimex", "FacebookManager"
												+ ".facebook.authorize: onCancel.");
										if (null != m_pListener) {
											m_pListener.onFacebookLoginError();
										}
									}
								});
					}
				});
			} catch (Exception e) {
				// Unlike most operations here, a scheduling failure, such as having no current
				// activity, is also reported to the listener as a login error.
				JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
				if (null != m_pListener) {
					m_pListener.onFacebookLoginError();
				}
			}
		}
	}

	/**
	 * Returns false when no session or Facebook object exists, and otherwise the SDK's own session
	 * check.
	 */
	public boolean isLoggedIn() {
		if (null != m_pSession && null != m_pSession.GetFacebook()) {
			return m_pSession.GetFacebook().isSessionValid();
		}

		return false;
	}

	public void logout() {
		if (null != m_pSession && null != m_pSession.GetFacebook()) {
			// The platform server's cookie for its base URL is stashed before the Facebook logout.
			// It is put back in finally, so it is restored whether logout returns or throws.
			try {
				NBConnect.getInstance().stashCookie(
						NBContextManager.getInstance().getConfig().getServerUrlBase());
				m_pSession.GetFacebook().logout(GetContext());
			} catch (IOException e) {
				// An IOException is only logged, because there is no logout callback on the
				// listener.
				JLogger.e(LOG_TAG, FB_MGR_TAG + ".logout error!");
			} finally {
				NBConnect.getInstance().unstashCookie(
						NBContextManager.getInstance().getConfig().getServerUrlBase());
			}
		}
	}

	// Publish for my post
	public void publishPost(String szPrompt, String szMessage, String szPictureURL, String szName, String szDescription, String szLink, String szActionName, String szActionLink) {
		JLogger.d("Fenvimex", FB_MGR_TAG + ": publishStream\n" + szPrompt + "\n" + szMessage + "\n"
				+ szPictureURL + "\n" + szName + "\n" + szDescription + "\n" + szLink + "\n" + szActionName + "\n" + szActionLink);

		try {
			GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only non-null arguments become request parameters, so a null field is left
					// out of the post instead of being sent empty.
					Bundle params = new Bundle();
					
					if(null != szPrompt) {
						params.putString("user_message_prompt", szPrompt);
					}
					
					if(null != szMessage) {
						params.putString("message", szMessage);
					}
					
					if(null != szPictureURL) {
						params.putString("picture", szPictureURL);
					}
					
					if(null != szName) {
						params.putString("name", szName);
					}
					
					if(null != szDescription) {
						params.putString("description", szDescription);
					}
					
					if(null != szLink) {
						params.putString("link", szLink);
					}
					
					// The action is added only when both its name and its link are given.
					// JSONObject.quote turns each into an escaped JSON string, so name Go and link
					// L produce [{"name":"Go","link":"L"}].
					if(null != szActionName && null != szActionLink) {
						String actions_string = "[{\"name\":" + JSONObject.quote(szActionName) + ",\"link\":" + JSONObject.quote(szActionLink) + "}]";
						params.putString("actions", actions_string);
					}

					JLogger.d( "Fenvimex", params.toString() );

					// Posts to the user's feed. onComplete does not inspect the response body, so
					// any completed request counts as success.
					new AsyncFacebookRunner(m_pSession.GetFacebook()).request("me/feed", params, "POST",
							new RequestListener() {

								@Override
								public void onMalformedURLException(MalformedURLException e, Object state) {
									if (null != m_pListener) {
										m_pListener.onFacebookPublishUpdateError();
									}
								}

								@Override
								public void onIOException(IOException e, Object state) {
									if (null != m_pListener) {
										m_pListener.onFacebookPublishUpdateError();
									}
								}

								@Override
								public void onFileNotFoundException(FileNotFoundException e, Object state) {
									if (null != m_pListener) {
										m_pListener.onFacebookPublishUpdateError();
									}
								}

								@Override
								public void onFacebookError(FacebookError e, Object state) {
									if (null != m_pListener) {
										m_pListener.onFacebookPublishUpdateError();
									}
								}

								@Override
								public void onComplete(String response, Object state) {
									if (null != m_pListener) {
										m_pListener.onFacebookPublishUpdateSuccess();
									}
								}
							}, null);
				}
			});
		} catch (Exception e) {
			// A scheduling failure here is only logged, and the listener gets no publish callback.
			JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
		}
	}

	public String GetFacebookToken() {
		// m_pSession must already exist. When it holds no Facebook object, this returns an empty
		// string instead of a token.
		Facebook facebook = m_pSession.GetFacebook();
		String facebookAccessToken = "";
		if(facebook == null){
			JLogger.e("facebookError","Facebook object is null" );
			facebookAccessToken = "";
		}else{ 
			facebookAccessToken = facebook.getAccessToken(); 
		}
	
		return facebookAccessToken;
	}

	public void TryGetFacebookFriendsWithApp() {
		try {
			GetActivity().runOnUiThread(new Runnable() {
				/**
				 * Query to get facebook friends who are using the app.
				 */
				@Override
				public void run() {
					// The FQL query picks friends of the current user who have is_app_user=1 and
					// caps the result at 50 rows.
					Bundle params = new Bundle();
					String query = "SELECT uid, name FROM user WHERE is_app_user=1 AND uid IN (SELECT uid1 FROM friend WHERE uid2=me()) LIMIT 50";
					params.putString("q", query);

					JLogger.d("Get Facebook Friends", params.toString());

					new AsyncFacebookRunner(m_pSession.GetFacebook()).request("/fql", params, "GET",
							new RequestListener() {

								@Override
								public void onMalformedURLException(MalformedURLException e, Object state) {
									if (null != m_pListener) {
										m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
									}
								}

								@Override
								public void onIOException(IOException e, Object state) {
									if (null != m_pListener) {
										m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
									}
								}

								@Override
								public void onFileNotFoundException(FileNotFoundException e, Object state) {
									if (null != m_pListener) {
										m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
									}
								}

								@Override
								public void onFacebookError(FacebookError e, Object state) {
									if (null != m_pListener) {
										m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
									}
								}

								@Override
								public void onComplete(String response, Object state) {
									if (null != m_pListener) {
										JLogger.d("FacebookFriendResponse", response);

										// The parsed data array replaces m_dataArray before the
										// count is reported, so getFriendInfo can read rows 0 to
										// count-1 once this callback fires. A body without "data"
										// throws JSONException, which is reported as a failure
										// with its message.
										JSONObject data = NBJSONUtil.convertToJson(response);
										try {
											m_dataArray = data.getJSONArray("data");
											
											int count = 0;
											// An empty array gives a count of 0, which is still
											// reported as success.
											if (null != m_dataArray && 0 != m_dataArray.length()) {
												count = m_dataArray.length();
											}
											m_pListener.onFacebookGetFriendsDidComplete(count);
										} catch (JSONException e) {
											e.printStackTrace();
											m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
										}
									}
								}
							}, null);
				}
			});
		} catch (Exception e) {
			// A scheduling failure is only logged here, whereas TryGetFacebookFriendsWithoutApp
			// also tells the listener.
			JLogger.e("Crash", e.getClass().getName() + " > " + e.getMessage());
		}
	}

	public void TryGetFacebookFriendsWithoutApp() {
		Log.d("Fenvimex Platform", "TryGetFacebookFriendsWithoutApp");
		try {
			GetActivity().runOnUiThread(new Runnable() {
				/**
				 * Query to get facebook friends who are not using the app.
				 */
				@Override
				public void run() {
					Bundle params = new Bundle();
					// Uses the same query shape as the with-app version, but for friends with
					// is_app_user=0, again at most 50 rows. The result opens an invite dialog
					// instead of reporting a count.
					String query = "SELECT uid, name FROM user WHERE is_app_user=0 AND uid IN (SELECT uid1 FROM friend WHERE uid2=me()) LIMIT 50";
					params.putString("q", query);

					JLogger.d("Get Facebook Friends", params.toString());

					new AsyncFacebookRunner(m_pSession.GetFacebook()).request("/fql", params, "GET",
							new RequestListener() {

								@Override
								public void onMalformedURLException(MalformedURLException e, Object state) {
									JLogger.e("Fenvimex Platform", "[Facebook Friend Requests] onMalformedURLException. " + e.toString());
									if (null != m_pListener) {
										m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
									}
								}

								@Override
								public void onIOException(IOException e, Object state) {
									JLogger.e("Fenvimex Platform", "[Facebook Friend Requests] onIOException. " + e.toString());
									if (null != m_pListener) {
										m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
									}
								}

								@Override
								public void onFileNotFoundException(FileNotFoundException e, Object state) {
									JLogger.e("Fenvimex Platform", "[Facebook Friend Requests] onFileNotFoundException. " + e.toString());
									if (null != m_pListener) {
										m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
									}
								}

								@Override
								public void onFacebookError(FacebookError e, Object state) {
									JLogger.e("Fenvimex Platform", "[Facebook Friend Requests] onFacebookError. " + e.toString());
									if (null != m_pListener) {
										m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
									}
								}

								@Override
								public void onComplete(String response, Object state) {
									// This handler runs even when no listener is set, because it
									// drives the dialog. It also overwrites m_dataArray, so
									// getFriendInfo afterwards returns these non-app friends.
									JSONObject data = NBJSONUtil.convertToJson(response);
									try {
										m_dataArray = data.getJSONArray("data");

										Bundle params = new Bundle();
										// Joins the uids with commas, so rows with uids 11 and 22
										// give "11,22".
										StringBuffer userIds = new StringBuffer();

										if (null != m_dataArray) {
											for (int i = 0; i < m_dataArray.length(); i++) {
												if(i != 0) {
													userIds.append(",");
												}
												userIds.append(m_dataArray.getJSONObject(i).getString("uid"));
											}

											JLogger.d("Facebook Requests", userIds.toString());

											// A single friend is addressed directly through "to".
											// Two or more friends, or none at all, go into
											// "suggestions", so with no rows the dialog opens with
											// an empty suggestions value.
											if (1 == m_dataArray.length()) {
												params.putString("to", userIds.toString());
											} else {
												params.putString("suggestions", userIds.toString());
											}

											// The invite text is fixed here and does not come from
											// the caller.
											params.putString("message", "Play Monster Blade with me");
											
											// ShowRequestDialog posts itself to the UI thread, so
											// calling it from this background request callback is
											// allowed.
											ShowRequestDialog("apprequests", params);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										if (null != m_pListener) {
											m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
										}
									}
								}
							}, null);
				}
			});
		} catch (Exception e) {
			// Unlike the with-app query, a scheduling failure here is reported to the listener.
			Log.e("Fenvimex Platform", "[Crash] " + e.getClass().getName() + " > " + e.getMessage());
			if (null != m_pListener) {
				m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
			}
		}
	}

	public void ShowRequestDialog(final String action, final Bundle parameters) {
		// parameters must be non-null, because its toString is called before the try block.
		Log.d("Fenvimex Platform", "ShowRequestDialog. " + "action: " + action + ". Bundle: " + parameters.toString());

		try {
			GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_pSession.GetFacebook().dialog(GetActivity(), action, parameters, new DialogListener() {
						@Override
						public void onComplete(Bundle values) {
							
							if (null != m_pListener) {
								// A dialog that completes with an empty bundle is treated as a
								// cancelled invite and goes to the invite failure callback.
								if (values.isEmpty()) {
									JLogger.e("Fenvimex Platform", "[Facebook Requests] Canceled.");
									m_pListener.onFacebookInviteFriendsDidNotComplete();
									return;
								}
								
								JLogger.d("Fenvimex Platform", "[Facebook Requests] Complete: " + values.toString());
								m_pListener.onFacebookInviteFriendsDidComplete();
							}
						}

						// Facebook errors, dialog errors and cancel are reported through
						// onFacebookGetFriendsDidNotComplete, not the invite callbacks. A listener
						// waiting for an invite outcome must therefore watch that callback too.
						@Override
						public void onFacebookError(FacebookError e) {
							JLogger.e("Fenvimex Platform", "[Facebook Requests] Facbook Error: " + e.getMessage());
							if (null != m_pListener) {
								m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
							}
						}

						@Override
						public void onError(DialogError e) {
							JLogger.e("Fenvimex Platform", "[Facebook Requests] Error: " + e.getMessage() + " code:" + e.getErrorCode() + " url:" + e.getFailingUrl());
							if (null != m_pListener) {
								m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
							}
						}

						@Override
						public void onCancel() {
							if (null != m_pListener) {
								m_pListener.onFacebookGetFriendsDidNotComplete("User canceled.");
							}
						}
					});
				}
			});
		} catch (Exception e) {
			Log.e("Fenvimex Platform", "[Crash] " + e.getClass().getName() + " > " + e.getMessage());
			if (null != m_pListener) {
				m_pListener.onFacebookGetFriendsDidNotComplete(e.getMessage());
			}
		}
	}

	public String getFriendInfo( int index ) {
		
		// Returns row index of the last friends query as JSON text, such as {"uid":11,"name":"A"}.
		// It returns null when no rows are held, or when index is out of range, because getString
		// then throws a JSONException that is caught here.
		String result = null;
		
		if (null != m_dataArray && 0 != m_dataArray.length()) {
			try {
				result = m_dataArray.getString( index );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

}
