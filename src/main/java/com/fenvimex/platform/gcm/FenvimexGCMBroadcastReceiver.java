/*
 * Returns the fully qualified class name of the service that the GCM base receiver should start
 * for each broadcast.
 */
package com.fenvimex.platform.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class FenvimexGCMBroadcastReceiver extends GCMBroadcastReceiver 
{
	@Override
    protected String getGCMIntentServiceClassName( Context p_cContext ) 
	{
        return "com.fenvimex.platform.gcm.FenvimexGCMIntentService";
    }
}
