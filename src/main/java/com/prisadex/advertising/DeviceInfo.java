package com.prisadex.advertising;

import android.os.Build;

/**
 * The device's model and Android version, as the ad server's query names them.
 */
final class DeviceInfo {
    /**
     * Read once when the class loads: manufacturer and model joined by one space.
     */
    static final String ANDROID_DEVICE = Build.MANUFACTURER + " " + Build.MODEL;
    static final String ANDROID_VERSION = Build.VERSION.RELEASE;

    private DeviceInfo() {
    }
}
