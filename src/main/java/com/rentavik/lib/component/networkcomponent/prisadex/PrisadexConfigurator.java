/*
 * Holds Prisadex slot settings parsed from server params, applies them to a BannerAdView, and owns
 * the ServiceConnection to the Prisadex AdManagerService. The constructor starts binding right
 * away. Because the connection arrives asynchronously, initConfigurator can run before the service
 * is available; in that case it retries the bind and throws so the caller can try again later. A
 * width or height that is missing or 0 falls back to the slot's layout params, but only if a
 * LayoutParametersResolver was set beforehand. Client keyWords supply slot keywords unless the
 * server sends slotKeywords.
 */
package com.rentavik.lib.component.networkcomponent.prisadex;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.rentavik.lib.component.LayoutParametersResolver;
import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.prisadex.advertising.AdManagerService;
import com.prisadex.advertising.BannerAdView;

import java.util.Map;

/**
 * Parses Prisadex slot settings from server params and binds to the Prisadex service on
 * construction.
 */
class PrisadexConfigurator extends AbstractNetworkConfigurator<BannerAdView> {

    private static final String HEIGHT_KEY = "heigth";
    private static final String WIDTH_KEY = "width";
    private static final String APP_ID_KEY = "appId";
    private String mSlotKeywords;
    private String mBlockedKeywords;
    private String mApplicationId;
    private String mSlotName;
    private Integer mWidth;
    private Integer mHeight;
    /**
     * Becomes true once bindService accepts the request, and from then on prevents further bind
     * attempts.
     */
    private boolean mConnected;
    private Context mContext;
    private PrisadexAdaptor.MidialetsServiceConnection mConnection;
    private static String sTag;
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private LayoutParametersResolver mLayoutParametersResolver;

    PrisadexConfigurator(String adaptorTag, Context context) {
        mConnection = new PrisadexAdaptor.MidialetsServiceConnection(adaptorTag);
        mContext = context;
        sTag = "PrisadexConfigurator";
        bindToPrisadexService();
    }

    @Override
    public void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        applyClientTargetingIfAllowed(paramsFromServer);

        mApplicationId = (String) paramsFromServer.get(APP_ID_KEY);
        Utils.checkNotNull(mApplicationId, "appId can not be null");

        mSlotName = (String) paramsFromServer.get("slotName");

        // A value of 0 here is treated below as "not supplied".
        mWidth = Utils.getIntValue((String) paramsFromServer.get(WIDTH_KEY), 0);
        mHeight = Utils.getIntValue((String) paramsFromServer.get(HEIGHT_KEY), 0);

        if (mLayoutParametersResolver != null) {
            ViewGroup.LayoutParams slotParams = mLayoutParametersResolver.resolveParameters();
            // For example, with no width param and a resolved slot width of 320, mWidth becomes
            // 320. Android constants such as MATCH_PARENT (-1) pass through unchanged.
            if (mWidth == 0) {
                LOG.logInfo(sTag, "No 'width' in params. Using slot size by default.");
                mWidth = slotParams.width;
            }
            if (mHeight == 0) {
                LOG.logInfo(sTag, "No 'height' in params. Using slot size by default.");
                mHeight = slotParams.height;
            }
        }

        mBlockedKeywords = (String) paramsFromServer.get("blockedKeywords");
        Object val = paramsFromServer.get("slotKeywords");
        /*
         * keywords : A comma delimited list of values specifying the keywords to
         * be used for targeted advertising.
         */
        mSlotKeywords = val != null ? (String) val : mSlotKeywords;

        // All params are stored before this check, so a later retry repeats the parsing and the
        // check. The bind call is a no-op once a bind was accepted, so in that case the retry only
        // waits for onServiceConnected.
        if (mConnection.getService() == null) {
            bindToPrisadexService();
            throw new IllegalArgumentException("Not connected to Prisadex service yet. Try later.");
        }
    }

    @Override
    protected void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams) {
        String val = clientTargetingParams.get("keyWords");
        if (val != null) {
            // Turns space-separated keywords into the comma-delimited form, for example "sports
            // news" becomes "sports,news".
            mSlotKeywords = val.replace(' ', ',');
        }
    }

    private void bindToPrisadexService() {
        // An exception from bindService is logged and leaves mConnected false, which also produces
        // the error log below.
        if (!mConnected) {
            try {
                mConnected = mContext.bindService(new Intent(mContext, AdManagerService.class), mConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception exception) {
                LOG.logWarning(sTag, exception.getMessage());
            }
            if (!mConnected) {
                LOG.logError(sTag, "Could not bind to AdManager service!");
            }
        }

    }

    @Override
    public void configure(BannerAdView objConfigure) {
        // Copies the values parsed by initConfigurator, so it should be called only after that
        // method succeeds.
        objConfigure.setSlotName(mSlotName);
        objConfigure.setSlotKeywords(mSlotKeywords);
        objConfigure.setBlockedKeywords(mBlockedKeywords);
        objConfigure.setWidth(mWidth);
        objConfigure.setHeight(mHeight);
    }

    void setLayoutParametersResolver(LayoutParametersResolver layoutParametersResolver) {
        this.mLayoutParametersResolver = layoutParametersResolver;
    }

    PrisadexAdaptor.MidialetsServiceConnection getConnection() {
        return mConnection;
    }

    /**
     * PrisadexAdaptor.destroy calls this with null. Afterwards getConnection returns null.
     */
    void setConnection(PrisadexAdaptor.MidialetsServiceConnection connection) {
        this.mConnection = connection;
    }

    String getApplicationId() {
        return mApplicationId;
    }
}
