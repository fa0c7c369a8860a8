package com.rentavik.lib.component.activitylauncher;

import android.content.Intent;

/**
 * An adaptor whose ad is an activity: what to start, and what happened.
 */
public interface IActivityLauncherSource {
    void beforeLaunch();

    Intent getIntent();

    boolean isAllowedToLaunch();

    void onFailToLaunch(String result);

    void onSuccesToLaunch();

    void onActivityNotFound(String result);
}
