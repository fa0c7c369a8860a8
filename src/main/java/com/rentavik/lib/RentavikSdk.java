package com.rentavik.lib;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;

/**
 * The mediation library's setup: the mediation server's address (a setting of the SDK) and the
 * application context that its views use.
 */
public final class RentavikSdk {
    /** Where the views ask which networks serve a publisher's zone. */
    public static final String SERVER_URL = "https://mediation.rentavik.example/v1/networks";

    private static Context sContext;

    private RentavikSdk() {
    }

    public static synchronized void init(Context context) {
        // Keeps the application context, so an activity passed here is not held after it ends.
        sContext = context.getApplicationContext();
        LoggerExt.getInstance().logInfo("RentavikSdk", "Initialized for {0}", sContext.getPackageName());
    }

    public static synchronized void shutdown(Context context) {
        // The argument is not used; a later init sets the context again.
        sContext = null;
        LoggerExt.getInstance().logInfo("RentavikSdk", "Shut down");
    }
}
