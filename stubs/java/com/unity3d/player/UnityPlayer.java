/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), an engine that is not rebuilt
 * here. UnitySendMessage logs each message under the tag "Unity" and records it, so a run can
 * show what the game engine was sent.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	private static final List<String> sent = new ArrayList<String>();

	public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		sent.add(line);
		Log.i("Unity", "UnitySendMessage " + line);
	}

	/** The messages sent so far, as "object.method(message)". */
	public static synchronized List<String> getSentMessages() {
		return new ArrayList<String>(sent);
	}
}
