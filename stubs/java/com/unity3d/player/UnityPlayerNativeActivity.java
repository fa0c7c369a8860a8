/*
 * Stand-in for Unity's native player activity, an engine that is not rebuilt here: a plain
 * Activity (a NativeActivity does not start under Robolectric).
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
