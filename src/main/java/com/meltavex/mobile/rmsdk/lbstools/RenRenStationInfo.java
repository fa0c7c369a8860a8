package com.meltavex.mobile.rmsdk.lbstools;

/**
 * The cell station that the device is on, as StationManager reads it.
 */
public class RenRenStationInfo {
    /**
     * All fields are public strings; none is checked or converted here.
     */
    public String imei;
    public String imsi;
    public String time;
    public String radioType;
    public String carrier;
    public String homeMobileCountryCode;
    public String homeMobileNetworkCode;
}
