/*
 * Reads Ivdopia ad settings from a server parameter map, turns the adType and bannerLocation
 * strings into integer codes and keeps the appKey and bannerSize, then exposes them through
 * package-private getters. initConfigurator must run before isInterstitial or any getter returns a
 * meaningful value, since it is the only code that fills the fields. A missing or unrecognised
 * string becomes null, and that null is passed to Utils.checkNotNull: always for appKey and
 * adType, and for bannerSize and bannerLocation only when adType is banner.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

class IvdopiaConfigurator extends AbstractNetworkConfigurator<Object>{

    private static final String AD_TYPE = "adType";
    private static final String APP_KEY = "appKey";
    private static final String BANNER_SIZE = "bannerSize";
    private static final String BANNER_LOCATION = "bannerLocation";
    
    static final String AD_TYPE_BANNER = "banner";
    private static final String AD_TYPE_IN_APP = "inApp";
    
    private static final String BANNER_LOCATION_TOP = "top";
    private static final String BANNER_LOCATION_BOTTOM = "bottom";
    
    static final int BANNER_LOCATION_TOP_VALUE = 0x0;
    private static final int BANNER_LOCATION_BOTTOM_VALUE = 0x1;
    
 // magic numbers    
    private static final int AD_TYPE_BANNER_VALUE = 0xAD03;
    private static final int AD_TYPE_IN_APP_VALUE = 0xAD02;
    
    private static String sTag ;
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    private String mBannerSize;
    private String mAppKey;
    /**
     * Holds AD_TYPE_BANNER_VALUE, AD_TYPE_IN_APP_VALUE, or null if initConfigurator has not run or
     * the adType string was not recognised.
     */
    private Integer mAdType;
    private Integer mBannerLocation;
    
    
    IvdopiaConfigurator(){
        sTag = "IvdopiaConfigurator";
    }

    @Override
    public void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        applyClientTargetingIfAllowed(paramsFromServer);
        
        // The (String) cast throws ClassCastException if the server sends a non-string value; the
        // same holds for the other casts below.
        mAppKey = (String)paramsFromServer.get(APP_KEY);
        Utils.checkNotNull(mAppKey, "appKey can not be null");
        
        Object adTypeValue   = paramsFromServer.get(AD_TYPE);
        mAdType = getAdType((String)adTypeValue);
        
        Utils.checkNotNull(mAdType, "adType can not be null");
        
        Object bannerSizeValue    = paramsFromServer.get(BANNER_SIZE);
        // bannerSize survives only if it is one of the three supported sizes. For example,
        // "320x48" is kept as sent, while "728X90" or a missing value becomes null.
        mBannerSize     = getBannerSize((String)bannerSizeValue);
        
        Object bannerLocationValue    = paramsFromServer.get(BANNER_LOCATION);
        mBannerLocation = getBannerLocation((String)(bannerLocationValue));
        
        // Only the banner type needs a size and a location. For inApp both may stay null without
        // error.
        if (mAdType == AD_TYPE_BANNER_VALUE){
            Utils.checkNotNull(mBannerSize, "If adType is banner, then bannerSize can not be null");
            Utils.checkNotNull(mBannerLocation, "If adType is banner, then bannerLocation can not be null");
        }
        
        LOG.logInfo(sTag, "appKey for vdoView: {0}", mAppKey);
    }

    @Override
    protected void applyClientTargetingParamsToNetwork(
            Map<String, String> clientTargetingParams) {
    }

    @Override
    public void configure(Object objConfigure) {

    }
    
    /**
     * Matching ignores case. "BANNER" gives 0xAD03 and "inapp" gives 0xAD02, while null or any
     * other string gives null.
     */
    private Integer getAdType(String adType){
        Integer result = null;
        if (adType != null){
            if (adType.equalsIgnoreCase(AD_TYPE_BANNER)){
                result = AD_TYPE_BANNER_VALUE;
            }else if (adType.equalsIgnoreCase(AD_TYPE_IN_APP)){
                result = AD_TYPE_IN_APP_VALUE;
            }
        }
        return  result;
    }
    
    /**
     * Returns the input unchanged, in its original case, when it equals 320X48, 300X250 or 320X75
     * ignoring case, and returns null otherwise.
     */
    private String getBannerSize(String bannerSize){
        if (bannerSize == null){
            bannerSize = null;
        }else if (!bannerSize.equalsIgnoreCase("320X48") && !bannerSize.equalsIgnoreCase("300X250") && !bannerSize.equalsIgnoreCase("320X75")){
            bannerSize = null;
        }
        return bannerSize;
    }
    
    /**
     * Matching ignores case: "Top" gives 0 and "BOTTOM" gives 1. Null or any other text gives
     * null.
     */
    private Integer getBannerLocation(String bannerLocation){
        Integer result = null;
        if (bannerLocation != null){
            if (bannerLocation.equalsIgnoreCase(BANNER_LOCATION_TOP)){
                result = BANNER_LOCATION_TOP_VALUE;
            }else if (bannerLocation.equalsIgnoreCase(BANNER_LOCATION_BOTTOM)){
                result = BANNER_LOCATION_BOTTOM_VALUE;
            }
        }
        return result;
    }
    
    /**
     * True for every type except banner, which means the inApp code. mAdType must already be set
     * by initConfigurator, because calling equals on a null field throws NullPointerException.
     */
    boolean isInterstitial(){
        return !mAdType.equals(AD_TYPE_BANNER_VALUE);
    }

    Integer getAdType() {
        return mAdType;
    }

    String getBannerSize() {
        return mBannerSize;
    }

    Integer getBannerLocation() {
        return mBannerLocation;
    }

    String getAppKey() {
        return mAppKey;
    }
}
