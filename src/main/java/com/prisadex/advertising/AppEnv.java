package com.prisadex.advertising;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * What ThriftSource's requests say about the device: its id, display, last known location and
 * network state, read through the ad service's context.
 */
final class AppEnv {
    private AppEnv() {
    }

    private static Context context() {
        // The ad service; before it is created this is null and every method here but encodeId
        // throws.
        return AdManager.getInstance().mService;
    }

    static String getDeviceId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A one-way hash of the device id, so the server never sees the id itself. */
    static String encodeId(String id) {
        try {
            // String.valueOf turns a null id into the text "null", so it is hashed instead of
            // failing.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.valueOf(id).getBytes("UTF-8"));
            // %040x pads to the full 40 hex digits of a 160-bit SHA-1; BigInteger would drop
            // leading zeros.
            return String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    static Display getDisplay() {
        return ((WindowManager) context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** Latitude and longitude of the last known location; 0, 0 when there is none or no permission. */
    static double[] getLocation() {
        try {
            LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers, in the manager's order; the first one with a fix wins, not
            // the newest fix.
            for (String provider : locations.getProviders(true)) {
                Location last = locations.getLastKnownLocation(provider);
                if (last != null) {
                    return new double[] { last.getLatitude(), last.getLongitude() };
                }
            }
        } catch (SecurityException e) {
            AdLog.debug("No location permission: " + e);
        }
        return new double[] { 0, 0 };
    }

    static boolean isNetworkAvailable() {
        NetworkInfo network = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as unavailable.
        return network != null && network.isConnected();
    }
}
