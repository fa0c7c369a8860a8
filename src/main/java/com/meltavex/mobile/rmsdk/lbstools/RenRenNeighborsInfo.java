package com.meltavex.mobile.rmsdk.lbstools;

import java.util.List;

/** The GSM cells around the device, as StationManager reads them. */
public class RenRenNeighborsInfo {
    public String time;
    public List<Neighbor> neiborList;

    /**
     * A non-static inner class: each Neighbor needs an enclosing RenRenNeighborsInfo to be made.
     */
    public class Neighbor {
        public String homeMobileCountryCode;
        public String homeMobileNetworkCode;
        public String locationAreaCode;
        public String cellId;
        public String signalStrength;
    }
}
