/*
 * Polls a server for new-message counts on a repeating alarm and fans each result out to
 * registered listeners. Registering the first listener starts the alarm, and removing the last one
 * cancels it. Each alarm tick reaches the nested broadcast receiver, which builds a count request
 * from the times held in UpdateTime. It sends the request with this manager as the response
 * listener. onComplete then notifies every listener with a fresh MessageCount and seeds the first
 * server times on the first usable response. One process-wide instance is shared through
 * getInstance, and its listener list is guarded by locking on the list itself.
 */
package com.meltavex.mobile.rmsdk.component.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.meltavex.mobile.rmsdk.async.ResponseListener;
import com.meltavex.mobile.rmsdk.component.config.Config;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;
import com.meltavex.mobile.rmsdk.news.GetClientCountRequest;
import com.meltavex.mobile.rmsdk.news.GetClientCountResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的请求的模块，实现消息的周期性的服务器请求并提供统一回调接口<br/>
 * 1. 调用registerForMessage() 方法注册监听后，开启消息的请求 <br/>
 * 2. 之后，消息会以周期性的（会在用于登陆/未登录时不一样）向服务器请求新消息<br/>
 * 如果希望停止该消息请求，请调用unregisterForMessage() 方法移除所有监听
 */
public class RenrenMsgManager implements
		ResponseListener<GetClientCountResponse> {
	/**
	 * 群发活动的上次更新时间的key
	 */
	private static final String KEY_LAST_OFFICIAL_FEED_TIME = "last_official_feed_time";
	/**
	 * 项目key
	 */
	private static final String PROJECT_KEY = "11";

	/**
	 * 请求新消息的广播ACTION前缀
	 */
	private static final String ACTION_FETCH_MSG = "com.meltavex.mobile.rmsdk.component.fetch_msg";

	private static final String TAG = "RenrenMsgManager";

	/**
	 * 单例
	 */
	private static RenrenMsgManager mRRMsgManager = null;

	/**
	 * 获取新消息,Intent-filter
	 */
	private FetchMsgBroadcastReceiver mFetchMsgBR = null;

	/**
	 * 当前定时请求所用的ACTION
	 */
	private String mFetchAction = ACTION_FETCH_MSG;

	/**
	 * msg监听者列表
	 */
	private List<MsgListener> mMsgListeners = new ArrayList<MsgListener>();

	/**
	 * Chosen once, in startAutoFetchMsg, from the login state at that moment; a later login or
	 * logout does not change the alarm period until polling is restarted.
	 */
	private int mMsgFetchingInterval = 0;

	/**
	 * Context from the first getInstance call; it is used to register the receiver, to build the
	 * PendingIntent and to reach the alarm service.
	 */
	private Context mContext = null;

	/**
	 * Created in the constructor, so it already holds the official-feed time restored from
	 * preferences before any request is built.
	 */
	private UpdateTime mUpdateTime;

	/**
	 * Last response passed to onComplete, overwritten on every call, null included.
	 */
	private GetClientCountResponse mResponse;

	/**
	 * 内部使用：记录新消息的抓取时间与服务器的更新时间。
	 */
	public static class UpdateTime {
		/**
		 * 用户上次活跃度更新时间
		 */
		public long lastPageUpdateServerTime;
		/**
		 * 第一次从sever拿到的更新时间
		 */
		public long firstPageFetchServerTime;
		/**
		 * 最近一次请求活跃度的本地时间
		 */
		public long lastPageUpdateLocalTime;
		/**
		 * 用户上次新鲜事更新时间
		 */
		public long lastFeedUpdateServerTime;
		/**
		 * 第一次从server拿到的更新时间
		 */
		public long firstFeedFetchServerTime;
		/**
		 * 最近一次请求新鲜事更新的本地时间
		 */
		public long lastFeedUpdateLoaclTime;

		/**
		 * The only time that survives a restart: it is read from default SharedPreferences on
		 * construction and written back by adjustLastOfficialFeedUpdateServerTime.
		 */
		public long lastOfficialFeedUpdateServerTime;
		/**
		 * 最近一次请求官方活动更新的本地时间
		 */
		public long lastOfficialFeedUpdateLocalTime;

		/**
		 * 第一次从server拿到的更新时间
		 */
		public long firstOfficialFeedFetchServerTime;

		/**
		 * Needed only to reach the default SharedPreferences in the resume and save methods.
		 */
		private Context context;

		public UpdateTime(Context context) {
			this.context = context;
			resumeLastUpdateTime();
		}

		private String formatTime(long time) {
			CharSequence format = DateFormat.format("yyyy-MM-dd hh:mm:ss", time);
			return format.toString();
		}

		/**
		 * Missing key yields 0, which the adjust method treats as "no server time yet".
		 */
		private void resumeLastUpdateTime() {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			lastOfficialFeedUpdateServerTime = preferences.getLong(
					KEY_LAST_OFFICIAL_FEED_TIME, 0);
		}

		private void saveLastUpdateTime() {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putLong(KEY_LAST_OFFICIAL_FEED_TIME,
					lastOfficialFeedUpdateServerTime);
			// commit writes synchronously, so the saved time is on disk when
			// adjustLastOfficialFeedUpdateServerTime returns.
			edit.commit();
		}

		/**
		 * 根据本地流逝的时间调整服务器端的更新时间
		 */
		public void adjustLastPageUpdateServerTime() {
			// Advances the server-side time by the local time elapsed since the last call.
			// Example: with first fetch time 1000, local time 5000 and now 8000, a zero server
			// time becomes 1000 + 3000 = 4000, and the local mark moves to 8000.
			long currentTimeMillis = System.currentTimeMillis();
			if (lastPageUpdateLocalTime != 0) {
				if (lastPageUpdateServerTime == 0) {
					lastPageUpdateServerTime = firstPageFetchServerTime
							+ (currentTimeMillis - lastPageUpdateLocalTime);
				} else {
					lastPageUpdateServerTime += (currentTimeMillis - lastPageUpdateLocalTime);
				}
			} else {
				// With no prior local mark there is no elapsed span to add, so the device clock is
				// used as the server time.
				lastPageUpdateServerTime = currentTimeMillis;
			}
			lastPageUpdateLocalTime = currentTimeMillis;
			LOGD("[[adjustLastPageUpdateServerTime]] server last time = "
					+ formatTime(lastPageUpdateServerTime));
		}

		/**
		 * 根据本地流逝的时间调整新鲜事服务器端的更新时间
		 */
		public void adjustLastFeedUpdateServerTime() {
			// Same three cases as the page version, applied to the feed fields; the log text still
			// carries the page method's name.
			long currentTimeMillis = System.currentTimeMillis();
			if (lastFeedUpdateLoaclTime != 0) {
				if (lastFeedUpdateServerTime == 0) {
					lastFeedUpdateServerTime = firstFeedFetchServerTime
							+ (currentTimeMillis - lastFeedUpdateLoaclTime);
				} else {
					lastFeedUpdateServerTime += (currentTimeMillis - lastFeedUpdateLoaclTime);
				}
			} else {
				lastFeedUpdateServerTime = currentTimeMillis;
			}
			lastFeedUpdateLoaclTime = currentTimeMillis;
			LOGD("[[adjustLastPageUpdateServerTime]] server last time = "
					+ formatTime(lastFeedUpdateServerTime));
		}

		/**
		 * 根据本地流逝的时间调整官方活动服务器端的更新时间，并保存
		 */
		public void adjustLastOfficialFeedUpdateServerTime() {
			// Same stepping as the other adjust methods, and then the result is persisted so it is
			// restored by the next UpdateTime construction.
			long currentTimeMillis = System.currentTimeMillis();
			if (lastOfficialFeedUpdateLocalTime != 0) {
				if (lastOfficialFeedUpdateServerTime == 0) {
					lastOfficialFeedUpdateServerTime = firstOfficialFeedFetchServerTime
							+ (currentTimeMillis - lastOfficialFeedUpdateLocalTime);
				} else {
					lastOfficialFeedUpdateServerTime += (currentTimeMillis - lastOfficialFeedUpdateLocalTime);
				}
			} else {
				lastOfficialFeedUpdateServerTime = currentTimeMillis;
			}
			lastOfficialFeedUpdateLocalTime = currentTimeMillis;
			saveLastUpdateTime();
			LOGD("[[adjustLastOfficialFeedUpdateServerTime]] server last time = "
					+ formatTime(lastOfficialFeedUpdateServerTime));
		}
	}

	/**
	 * 获取新消息
	 */
	private static class FetchMsgBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Back-reference used on each broadcast to read the manager's context and times and to
		 * receive the response.
		 */
		private RenrenMsgManager mMsgManager = null;

		public FetchMsgBroadcastReceiver(RenrenMsgManager msgManager) {
			super();
			mMsgManager = msgManager;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			LOGD("onReceive update the msg count");
			// The project key is set before every request, so the environment carries it whatever
			// else changed it in between.
			EnvironmentUtil.getInstance(context).setProjectKey(PROJECT_KEY);
			// Both branches build the request from the same three stored times and send it with
			// the manager as the listener, so the login state does not change what is sent.
			if (RMConnectCenter.getInstance(mMsgManager.mContext).hasLogin()) {
				GetClientCountRequest createRequest = new GetClientCountRequest.Builder(
						mMsgManager.mUpdateTime.lastFeedUpdateServerTime,
						mMsgManager.mUpdateTime.lastPageUpdateServerTime,
						mMsgManager.mUpdateTime.lastOfficialFeedUpdateServerTime)
						.create();
				RMConnectCenter.getInstance(mMsgManager.mContext).request(
						createRequest, mMsgManager);
			} else {
				GetClientCountRequest createRequest = new GetClientCountRequest.Builder(
						mMsgManager.mUpdateTime.lastFeedUpdateServerTime,
						mMsgManager.mUpdateTime.lastPageUpdateServerTime,
						mMsgManager.mUpdateTime.lastOfficialFeedUpdateServerTime)
						.create();
				RMConnectCenter.getInstance(mMsgManager.mContext).request(
						createRequest, mMsgManager);
			}
		}
	}

	/**
	 * 消息回调结果 <BR/>
	 * 当请求成功返回时，向所有监听者通知一次
	 * 
	 * @param responce
	 *            服务器返回结果<br/>
	 * 
	 */
	protected void notifyAllListeners(GetClientCountResponse responce) {
		// A null response notifies nobody.
		if (responce != null) {
			// Listeners run while this lock is held; a listener must not register or unregister
			// from inside its callback, because changing the ArrayList during this for-each loop
			// throws ConcurrentModificationException.
			synchronized (mMsgListeners) {
				for (MsgListener msgListener : mMsgListeners) {
					if (msgListener != null) {
						// Each listener gets its own MessageCount, so one listener changing its
						// copy through the setters does not affect another.
						MessageCount messageCount = new MessageCount(
								responce.getAppOfficialFeedCount(),
								responce.getAppActivityCount(),
								responce.getApp_invite_count());
						msgListener.onMsgCountReceived(messageCount);
					}
				}
			}
		}
	}

	/**
	 * Private so that the only way in is getInstance; the receiver is created here but registered
	 * only when polling starts.
	 */
	private RenrenMsgManager(Context context) {
		mContext = context;

		mFetchMsgBR = new FetchMsgBroadcastReceiver(this);

		// 获取上次的更新新鲜事的时间
		mUpdateTime = new UpdateTime(context);
	}

	/**
	 * 取消以前的自动请求数据
	 */
	private void cancelAutoFetchMsg() {
		LOGD("[[cancelAutoFetchMsg]]");
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, such as on the first start, and that case is ignored.
			mContext.unregisterReceiver(mFetchMsgBR);
		} catch (IllegalArgumentException e) {

		}

		// The intent must carry the action stored by the last start so that this PendingIntent
		// matches the one given to the alarm; otherwise cancel would leave the old alarm running.
		Intent intent = new Intent();
		intent.setAction(mFetchAction);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
				0);
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	/**
	 * Synchronized so that concurrent first calls create one instance; contexts passed after the
	 * first call are ignored.
	 */
	public static synchronized RenrenMsgManager getInstance(Context context) {
		if (mRRMsgManager == null) {
			mRRMsgManager = new RenrenMsgManager(context);
		}
		return mRRMsgManager;
	}

	/**
	 * Config.DEBUG is false, so nothing is logged, though callers still build their message
	 * strings.
	 */
	private static void LOGD(String msg) {
		if (Config.DEBUG) {
			Log.d(TAG, msg);
		}

	}

	/**
	 * 开启自动请求消息
	 */
	private void startAutoFetchMsg() {
		LOGD("[[startAutoFetchMsg]]");
		// Clears any earlier receiver and alarm first, so that restarting never leaves two timers
		// firing.
		cancelAutoFetchMsg();

		// Appending the current millis gives each start a distinct action, so the receiver
		// registered just below answers only this run's alarm.
		String ACTION = ACTION_FETCH_MSG + System.currentTimeMillis();
		mFetchAction = ACTION;

		// 注册广播
		mContext.registerReceiver(mFetchMsgBR, new IntentFilter(ACTION));
		Intent intent = new Intent();
		intent.setAction(ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
				0);
		long sysTime = System.currentTimeMillis();
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		RMConnectCenter rrConnectCenter = RMConnectCenter
				.getInstance(mContext);
		// Example: when logged in the alarm repeats every 30000 ms, otherwise every 600000 ms.
		mMsgFetchingInterval = rrConnectCenter.hasLogin() ? Config.REFRESH_MSG_DELAY_LOGIN
				: Config.REFRESH_MSG_DELAY_NOT_LOGIN;

		// The first tick comes 3 s after start, then repeats at the chosen interval; RTC alarms
		// use wall-clock time and do not wake a sleeping device.
		alarmManager.setRepeating(AlarmManager.RTC,
				sysTime + 3 * 1000, mMsgFetchingInterval, sender);
	}

	/**
	 * Exposes the shared mutable times; changes made by the caller are picked up by the next
	 * request.
	 */
	public UpdateTime getUpdateTime() {
		return mUpdateTime;
	}

	/**
	 * 清除注册的监听，没有注册的监听时停止计时
	 * 
	 * @param callback
	 */
	public void unregisterForMessage(MsgListener callback) {
		synchronized (mMsgListeners) {
			// The alarm stops only when this call takes the list from non-empty to empty; removing
			// an unknown listener or calling on an empty list changes nothing.
			boolean shouldStopTimmer = mMsgListeners.size() > 0;
			if (mMsgListeners.contains(callback)) {
				mMsgListeners.remove(callback);
			}

			if (shouldStopTimmer && mMsgListeners.size() == 0) {
				cancelAutoFetchMsg();
			}
		}
	}

	/**
	 * 注册handler，只有有注册的handler, 才会开启计时轮询
	 * 
	 */
	public void registerForMessage(MsgListener callback) {
		synchronized (mMsgListeners) {
			// The alarm starts only on the move from zero listeners to one; adding a listener that
			// is already present is ignored and does not restart polling.
			boolean shouldStartTimer = mMsgListeners.size() > 0;
			if (!mMsgListeners.contains(callback)) {
				mMsgListeners.add(callback);
			}
			if (!shouldStartTimer && mMsgListeners.size() > 0) {
				startAutoFetchMsg();
			}
		}
	}

	@Override
	public void onComplete(GetClientCountResponse response) {
		this.mResponse = response;
		// A null response is stored but triggers no notification and no time seeding.
		if (response != null) {
			LOGD("[[onComplete]] response = " + mResponse.toString());
			notifyAllListeners(mResponse);
			// 首次获取时记录服务器的更新时间
			if (mUpdateTime.firstFeedFetchServerTime == 0
					|| mUpdateTime.firstPageFetchServerTime == 0) {
				mUpdateTime.firstFeedFetchServerTime = mResponse
						.getUpdateTime();
				mUpdateTime.firstPageFetchServerTime = mResponse
						.getUpdateTime();
				mUpdateTime.lastFeedUpdateLoaclTime = mUpdateTime.lastPageUpdateLocalTime = System
						.currentTimeMillis();
			}
			// On the first response with update time T, the block above sets the feed and page
			// times to T, and this block then also fills the official-feed time; when all three
			// are non-zero, later responses leave them alone, unless T itself is 0.
			if (mUpdateTime.firstFeedFetchServerTime == 0
					|| mUpdateTime.firstPageFetchServerTime == 0
					|| mUpdateTime.firstOfficialFeedFetchServerTime == 0) {
				mUpdateTime.firstFeedFetchServerTime = mResponse
						.getUpdateTime();
				mUpdateTime.firstPageFetchServerTime = mResponse
						.getUpdateTime();
				mUpdateTime.firstOfficialFeedFetchServerTime = mResponse
						.getUpdateTime();
				mUpdateTime.lastPageUpdateLocalTime = mUpdateTime.lastFeedUpdateLoaclTime = mUpdateTime.lastOfficialFeedUpdateLocalTime = System
						.currentTimeMillis();
			}
		}
	}

	@Override
	public void onRRException(RRException exception) {
	}

}
