package com.meltavex.mobile.rmsdk.lbstools;

/** A CDMA station: its base station, network and system ids and position. */
public class RenRenCDMAInfo extends RenRenStationInfo {
    /**
     * Plain strings; this class checks or converts none of them.
     */
    public String bid;
    public String nid;
    public String sid;
    public String baseStationLatitude;
    public String baseStationLongitude;
}
