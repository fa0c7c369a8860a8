package com.meltavex.mobile.rmsdk.lbstools;

/** A GSM station: its location area and cell. */
public class RenRenGSMInfo extends RenRenStationInfo {
    /**
     * Plain strings; the home country and network codes come from RenRenStationInfo.
     */
    public String locationAreaCode;
    public String cellId;
}
