/*
 * Stand-in for Unity's player activity, an engine that is not rebuilt here: a plain Activity, so
 * the game's own activities on top of it start as any other.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
