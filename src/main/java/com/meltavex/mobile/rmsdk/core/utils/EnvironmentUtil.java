/*
 * Collects device and app details once per process and serialises them into a JSON-style
 * client-info string. A single shared instance is built by getInstance, whose constructor fills
 * every field from system services, Build and the Context. Each permission-gated lookup falls back
 * to an empty string or a fixed placeholder instead of failing. setProjectKey and setFrom change
 * fields that getClientInfo reads at call time, so they take effect on the next call.
 */
package com.meltavex.mobile.rmsdk.core.utils;

import android.Manifest.permission;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 该类的实例化对象提供客户端Client_Info字段
 *
 */
public class EnvironmentUtil {

    private static final String TAG = "Environment";

    private static final boolean DEBUG = false;

    // PAD设备无法取得UniqID，需要生成一个
    public static final String UNIQID_FOR_PAD = "000000000000000";

    private String mModel;

    private String mUniqid;

    private int mFrom;

    private String mOS;

    private String mScreen;

    private String mMac;

    private Context mContext;

    private String mOperator;

    private String mPackageName;

    private String mSDKKEY;

    private String mSDKVersion;

    private String mProjectKEY;

    private static final String RESOLUTION_SEPRATOR = "x";

    /**
     * The shared instance; it is only assigned inside the synchronized getInstance.
     */
    private static EnvironmentUtil gEnvironment;

    /**
     * Lazily creates one shared instance. The context passed first is kept for the life of the
     * process, and later contexts are ignored.
     */
    public static final synchronized EnvironmentUtil getInstance(Context context) {
        if (gEnvironment == null) {
            gEnvironment = new EnvironmentUtil(context);
        }
        return gEnvironment;
    }

    /**
     * mContext must be assigned first, because every lookup below reads it.
     */
    private EnvironmentUtil(Context context) {
        mContext = context;
        mSDKVersion = "3.0.0";
        mProjectKEY = "01";
        mSDKKEY = "023000";
        // Without READ_PHONE_STATE, or when the device reports no ID, this is the UNIQID_FOR_PAD
        // placeholder, which the check further down replaces.
        mUniqid = getUniqId();
        mFrom = 9600201;
        mScreen = getSysResolution(mContext);
        mOS = "android_" + android.os.Build.VERSION.RELEASE;
        mModel = android.os.Build.MODEL;
        mMac = getMacAddress();
        mOperator = getNetworkOperator();
        mPackageName = getPackageName();

        // 如果是PAD用MAC地址代替UNIQID
        if ("000000000000000".equals(mUniqid)) {
            // Devices with no telephony ID are identified by their Wi-Fi MAC instead, which may
            // itself be an empty string.
            mUniqid = mMac;
        }
    }

    /**
     * Changes the prefix of the sdkkey field in later getClientInfo output.
     */
    public void setProjectKey(String key) {
        mProjectKEY = key;
    }

    public void setFrom(int from) {
        mFrom = from;
    }

    /**
     * Returns an empty string when ACCESS_WIFI_STATE is not granted (the check compares with 0,
     * the granted value) or when the MAC is null.
     */
    public String getMacAddress() {

        String macAddress = "";

        if (mContext.checkCallingOrSelfPermission(permission.ACCESS_WIFI_STATE) == 0) {
            WifiManager wifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        }

        if (null == macAddress) {
            macAddress = "";
        }

        return macAddress;
    }

    /**
     * Needs READ_PHONE_STATE; a null device ID, or a missing permission, yields UNIQID_FOR_PAD, so
     * the result is never null.
     */
    public String getUniqId() {

        String uniqId = null;

        if (mContext.checkCallingOrSelfPermission(permission.READ_PHONE_STATE) == 0) {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            uniqId = tm.getDeviceId();
        }
        if (null == uniqId) {
            LOGD("mUniqid is null, the device is a pad");
            uniqId = UNIQID_FOR_PAD;
        }

        return uniqId;
    }

    /**
     * 取得客户端CLIENT_INFO字段
     */
    public String getClientInfo() {
        // The JSON text is assembled by hand and values are inserted without escaping; every value
        // is quoted except from, which is written as a bare number.
        StringBuilder ret = new StringBuilder();
        ret.append("{\"model\":").append("\"").append(mModel).append("\",");
        ret.append("\"uniqid\":").append("\"").append(mUniqid).append("\",");
        ret.append("\"os\":").append("\"").append(mOS).append("\",");
        ret.append("\"screen\":").append("\"").append(mScreen).append("\",");
        ret.append("\"from\":").append(mFrom).append(",");
        // sdkkey joins the project key and SDK key with no separator; with the defaults "01" and
        // "023000" it is "01023000".
        ret.append("\"sdkkey\":").append("\"").append(mProjectKEY).append(mSDKKEY).append("\",");

        ret.append("\"mac\":").append("\"").append(mMac).append("\",");
        // other packs the network operator and package name into one comma-joined string, for
        // example an empty operator gives ",com.example.app".
        ret
                .append("\"other\":")
                .append("\"")
                .append(mOperator)
                .append(",")
                .append(mPackageName)
                .append("\",")
                .append("\"version\":").append("\"").append(mSDKVersion).append("\"}");
        return ret.toString();
    }

    /**
     * The result is always in portrait order, width then height. In landscape the raw metrics are
     * swapped, so a 1920x1080 landscape reading gives "1080x1920", the same as in portrait.
     */
    public static String getSysResolution(Context context) {

        Configuration conf = context.getResources().getConfiguration();
        DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();

        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Integer.toString(disMetrics.heightPixels) + RESOLUTION_SEPRATOR
                    + Integer.toString(disMetrics.widthPixels);
        } else {
            return Integer.toString(disMetrics.widthPixels) + RESOLUTION_SEPRATOR
                    + Integer.toString(disMetrics.heightPixels);
        }
    }

    /**
     * Returns the operator code from TelephonyManager, or an empty string if READ_PHONE_STATE is
     * missing or the value is null.
     */
    public String getNetworkOperator() {
        String operator = "";
        if (mContext.checkCallingOrSelfPermission(permission.READ_PHONE_STATE) == 0) {
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            operator = telephonyManager.getNetworkOperator();
        }

        if (null == operator) {
            operator = "";
        }

        return operator;
    }

    public String getPackageName() {
        String packageName = mContext.getPackageName();
        if (packageName == null) {
            packageName = "";
        }

        return packageName;
    }

    private static final void LOGD(String msg) {
    }
}
