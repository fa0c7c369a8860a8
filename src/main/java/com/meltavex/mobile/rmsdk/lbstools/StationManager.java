/*
 * Reads the phone's current serving cell and neighbouring cells from the Android TelephonyManager
 * and packs them into RenRen*Info records. getStationInfo must run before getNeiborStationInfo,
 * because it sets the isGSM flag and caches the location area code that the neighbour records
 * reuse. GSM cells are read directly from GsmCellLocation. CDMA values are read through reflection
 * on CdmaCellLocation. Any missing or short operator string makes the result null.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one TelephonyManager per process and stores the identifiers and radio type from the latest
 * serving-cell read.
 */
public class StationManager {
	private TelephonyManager mTm;
	private String imsi;
	private String imei;
	/**
	 * Location area code from the last GSM read, copied into every neighbour record because
	 * NeighboringCellInfo gives only the cell id.
	 */
	private String lac;
	/**
	 * Only getStationInfo sets this flag, so it is false until that method has run on a GSM cell.
	 */
	private boolean isGSM;

	private static StationManager mInstance;

	private StationManager(Context c) {
		mTm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		isGSM = false;
	}

	/**
	 * Lazy singleton: only the first call's Context is used, and later arguments are ignored.
	 */
	public static StationManager getInstance(Context c) {
		if (mInstance == null) {
			mInstance = new StationManager(c);
		}
		return mInstance;
	}

	public boolean isGSM() {
		return isGSM;
	}

	public String getIMSI() {
		return mTm.getSubscriberId();
	}

	public String getIMEI() {
		return mTm.getDeviceId();
	}

	/**
	 * Returns a RenRenGSMInfo or RenRenCDMAInfo for the serving cell, or null if telephony is
	 * unavailable, the operator string is too short, or reflection fails.
	 */
	@SuppressWarnings("null")
	public RenRenStationInfo getStationInfo() {
		if (mTm == null) {
			return null;
		}
		imsi = mTm.getSubscriberId();
		imei = mTm.getDeviceId();
		mTm.getNetworkType();
		CellLocation cellLoc = mTm.getCellLocation();
		if (cellLoc instanceof GsmCellLocation) {
			isGSM = true;
			GsmCellLocation gsmCell = (GsmCellLocation) mTm.getCellLocation();
			String opr = mTm.getNetworkOperator();
			// The operator string must hold at least 3 MCC digits plus 2 MNC digits, for example
			// "12345" gives MCC "123" and MNC "45"; anything shorter yields null.
			if (opr != null && opr.length() >= 5) {
				RenRenGSMInfo result = new RenRenGSMInfo();
				result.homeMobileCountryCode = opr.substring(0, 3);
				result.homeMobileNetworkCode = opr.substring(3, 5);
				result.locationAreaCode = gsmCell.getLac() + "";
				// Cached so that getNeiborStationInfo can fill in the neighbours' area code.
				lac = result.locationAreaCode;
				result.cellId = gsmCell.getCid() + "";
				result.imei = imei;
				result.imsi = imsi;
				result.time = String.valueOf(System.currentTimeMillis());
				result.radioType = "gsm";
				result.carrier = getCarrier(result.homeMobileNetworkCode);
				return result;
			} else {
				return null;
			}
		} else {
			// Any non-GSM location is treated as CDMA, and its getters are looked up by name so
			// this class does not reference the CDMA type directly.
			isGSM = false;
			Class<?> c = null;
			try {
				c = Class.forName("android.telephony.cdma.CdmaCellLocation");
				if (c == null) {
					return null;
				}
				try {
					Method getBaseStationId = c.getDeclaredMethod("getBaseStationId");
					Method getNetworkId = c.getDeclaredMethod("getNetworkId");
					Method getBaseStationLatitude = c
							.getDeclaredMethod("getBaseStationLatitude");
					Method getBaseStationLongtitude = c
							.getDeclaredMethod("getBaseStationLongitude");
					Object baseStationId = getBaseStationId.invoke(
							cellLoc, new Object[0]);
					Object networkId = getNetworkId.invoke(cellLoc, new Object[0]);
					RenRenCDMAInfo result = new RenRenCDMAInfo();
					result.bid = baseStationId.toString();
					result.nid = networkId.toString();
					String opr = mTm.getSimOperator();
					// Uses the SIM operator rather than the network operator, and reuses the two
					// digits after the MCC as both sid and MNC.
					if (opr != null && opr.length() >= 5) {
						result.homeMobileCountryCode = opr.substring(0, 3);
						result.sid = opr.substring(3, 5);
						result.homeMobileNetworkCode = result.sid;
						result.baseStationLatitude = getBaseStationLatitude.invoke(
								cellLoc, new Object[0]).toString();
						result.baseStationLongitude = getBaseStationLongtitude.invoke(
								cellLoc, new Object[0]).toString();
						result.carrier = getCarrier(result.homeMobileNetworkCode);
						result.imei = imei;
						result.imsi = imsi;
						result.time = String.valueOf(System.currentTimeMillis());
						result.radioType = "cdma";
						return result;
					} else {
						return null;
					}
				} catch (java.lang.SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
			}
			return null;
		}
	}

	/**
	 * Builds neighbour records only when the last getStationInfo call saw GSM; otherwise it
	 * returns null, as it does for an empty or null neighbour list.
	 */
	public RenRenNeighborsInfo getNeiborStationInfo() {
		RenRenNeighborsInfo result = null;
		if (isGSM) {
			List<NeighboringCellInfo> list = mTm.getNeighboringCellInfo();
			if (list != null && list.size() > 0) {
				result = new RenRenNeighborsInfo();
				result.time = String.valueOf(System.currentTimeMillis());
				result.neiborList = new ArrayList<RenRenNeighborsInfo.Neighbor>();
				for (NeighboringCellInfo nc : list) {
					RenRenNeighborsInfo.Neighbor ns = result.new Neighbor();
					String opr = mTm.getNetworkOperator();
					// A short operator string discards the whole result, including neighbours
					// already added, and returns null.
					if (opr != null && opr.length() >= 5) {
						ns.homeMobileCountryCode = opr.substring(0, 3);
						ns.homeMobileNetworkCode = opr.substring(3, 5);
						ns.locationAreaCode = lac;
						ns.cellId = nc.getCid() + "";
						// Converts the RSSI value to dBm as 2*rssi - 113, so rssi 20 gives -73.
						ns.signalStrength = (nc.getRssi() * 2 - 113) + "";
						result.neiborList.add(ns);
					} else {
						return null;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Maps a two-digit MNC to a fixed carrier display name: 00, 01, 03 and 04 have names, and any
	 * other value gets the unknown-carrier label.
	 */
	private String getCarrier(String mnc) {
		if ("00".equals(mnc)) {
			return "中国移动";
		} else if ("01".equals(mnc)) {
			return "中国联通";
		} else if ("03".equals(mnc)) {
			return "中国电信";
		} else if ("04".equals(mnc)) {
			return "全球卫星网络";
		} else {
			return "未知的运营商";
		}
	}
}
