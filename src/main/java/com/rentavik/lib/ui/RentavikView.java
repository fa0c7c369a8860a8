/*
 * Fills a publisher's ad slot. A background thread asks the mediation server for the ordered
 * networks serving the zone, and the main thread then tries those networks one at a time. Each
 * network's adaptor class is found from the network's name and built by reflection. A later pass
 * gives the adaptor the server's parameters plus the publisher's targeting, and shows the view it
 * returns. A network that cannot be built, keeps refusing its parameters, throws, or reports
 * failedToLoad is released, and the next one is tried until none are left.
 */
package com.rentavik.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.LayoutParametersResolver;
import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A publisher's ad slot. A request asks the mediation server which networks serve the
 * publisher's zone, in order, and tries them in turn: the network's adaptor (made by name) gets
 * the network's parameters and makes the ad, which the view shows; a network that fails hands on
 * to the next.
 */
public class RentavikView extends FrameLayout implements IRentavikAdaptor.AdaptorListener {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String NETWORK_PACKAGE = "com.rentavik.lib.component.networkcomponent.";
    /**
     * Three tries in all: the first pass plus at most two retries, each 200 ms after a refusal.
     */
    private static final int SETUP_ATTEMPTS = 3;
    private static final long SETUP_RETRY_MILLIS = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Networks not yet tried, in the server's order; nextNetwork takes them from the head.
     */
    private final LinkedList<JSONObject> mNetworks = new LinkedList<JSONObject>();
    private final Map<String, String> mTargeting = new HashMap<String, String>();
    private String mViewId;
    private String mPublisherId;
    private String mZoneId;
    private AbstractAdaptor mAdaptor;

    public RentavikView(Context context) {
        super(context);
    }

    public RentavikView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRentavikViewId(String viewId) {
        mViewId = viewId;
    }

    public void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    public void setZoneId(String zoneId) {
        mZoneId = zoneId;
    }

    /** The publisher's own targeting, as "key=value" pairs joined by '&' or ';'. */
    public void setPubTargetingParams(String params) {
        // Old pairs are dropped first. A pair with no '=' or an empty key is skipped, and a
        // repeated key keeps its last value, so "age=30&x; g = f&age=31" gives {age=31, g=f}.
        mTargeting.clear();
        for (String pair : params == null ? new String[0] : params.split("[&;]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                mTargeting.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    /** Asks the mediation server for the zone's networks, then tries them. */
    public void sendRequestForAd() {
        new Thread(new Runnable() {
            public void run() {
                // Stays empty when the request or parsing fails, so the posted step below finds no
                // network to try.
                final LinkedList<JSONObject> networks = new LinkedList<JSONObject>();
                try {
                    URL url = new URL(RentavikSdk.SERVER_URL + "?pub=" + URLEncoder.encode(String.valueOf(mPublisherId), "UTF-8")
                            + "&zone=" + URLEncoder.encode(String.valueOf(mZoneId), "UTF-8"));
                    InputStream in = url.openStream();
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0;) {
                        answer.write(buffer, 0, n);
                    }
                    in.close();
                    // The answer must be a JSON object whose "networks" array holds one object per
                    // network, each with a "name" and optional "params".
                    JSONArray list = new JSONObject(answer.toString("UTF-8")).getJSONArray("networks");
                    for (int i = 0; i < list.length(); i++) {
                        networks.add(list.getJSONObject(i));
                    }
                } catch (Exception e) {
                    LOG.logWarning(String.valueOf(mViewId), "No networks for {0}/{1}: {2}", mPublisherId, mZoneId, e);
                }
                // The list is replaced and its first network tried on the main thread, where
                // adaptors and child views are changed. A newer request therefore restarts from
                // the top of its own list.
                mHandler.post(new Runnable() {
                    public void run() {
                        mNetworks.clear();
                        mNetworks.addAll(networks);
                        nextNetwork();
                    }
                });
            }
        }, "rentavik-request").start();
    }

    /**
     * Makes the next network's adaptor; its parameters and ad follow on a later pass of the main
     * thread, after what the adaptor's construction started (a service binding) has run.
     */
    private void nextNetwork() {
        // AbstractAdaptor.destroy stops the previous banner's lifecycle adaptor, so that adaptor's
        // late events are dropped; the slot is also emptied.
        releaseAdaptor();
        if (mNetworks.isEmpty()) {
            LOG.logInfo(String.valueOf(mViewId), "No network has an ad for {0}/{1}", mPublisherId, mZoneId);
            return;
        }
        final JSONObject network = mNetworks.removeFirst();
        final String name = network.optString("name");
        try {
            // For a network named "prisadex" this gives
            // com.rentavik.lib.component.networkcomponent.prisadex.PrisadexAdaptor. An empty name
            // throws here, and like a missing class or constructor it gives up on that network.
            String className = NETWORK_PACKAGE + name + "." + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Adaptor";
            java.lang.reflect.Constructor<?> make = Class.forName(className).getDeclaredConstructor(Context.class, String.class);
            make.setAccessible(true);
            mAdaptor = (AbstractAdaptor) make.newInstance(getContext(), mViewId);
        } catch (Throwable e) {
            giveUp(name, e);
            return;
        }
        final AbstractAdaptor adaptor = mAdaptor;
        adaptor.setAdaptorListener(this);
        adaptor.setLayoutParamsResolver(new LayoutParametersResolver() {
            public ViewGroup.LayoutParams resolveParameters() {
                // Uses the view's own layout parameters, or its current size when it has none,
                // which is 0 by 0 before layout.
                return getLayoutParams() != null ? getLayoutParams() : new ViewGroup.LayoutParams(getWidth(), getHeight());
            }
        });
        mHandler.post(new Runnable() {
            // Kept in this Runnable, which reposts itself on retries, so the count carries over
            // between tries.
            private int mAttempts;

            public void run() {
                // Stops when the adaptor was released or replaced, by destroy or by another
                // request, before this pass or a retry ran.
                if (adaptor != mAdaptor) {
                    return;
                }
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    JSONObject fromServer = network.optJSONObject("params");
                    for (Iterator<String> keys = fromServer == null ? null : fromServer.keys(); keys != null && keys.hasNext();) {
                        String key = keys.next();
                        // Server values are passed as strings, whatever their JSON type.
                        params.put(key, fromServer.getString(key));
                    }
                    // A copy, so later setPubTargetingParams calls do not change what this adaptor
                    // received. AbstractNetworkConfigurator applies it only when the server sent
                    // allowClientTargeting as "true".
                    params.put(AbstractNetworkConfigurator.CLIENT_TARGETING, new HashMap<String, String>(mTargeting));
                    adaptor.setParameters(params);
                    View ad = adaptor.getNewAd();
                    // Null means the network shows the ad itself, so the slot stays empty.
                    if (ad != null) {
                        removeAllViews();
                        addView(ad);
                    }
                    LOG.logInfo(String.valueOf(mViewId), "Requested an ad from {0}", name);
                } catch (IllegalArgumentException e) {
                    // Refused parameters may mean that the network is still setting up ("try
                    // later"): it gets a few more tries before the next network.
                    if (++mAttempts < SETUP_ATTEMPTS) {
                        mHandler.postDelayed(this, SETUP_RETRY_MILLIS);
                    } else {
                        giveUp(name, e);
                    }
                } catch (Throwable e) {
                    giveUp(name, e);
                }
            }
        });
    }

    /** The network can not serve: the next one is tried. */
    private void giveUp(String name, Throwable e) {
        LOG.logWarning(String.valueOf(mViewId), "Network {0} can not serve: {1}", name, e);
        // Each call takes one network off the list, so this recursion through nextNetwork ends
        // once the list is empty.
        nextNetwork();
    }

    private void releaseAdaptor() {
        if (mAdaptor != null) {
            mAdaptor.destroy();
            mAdaptor = null;
        }
        removeAllViews();
    }

    public void didLoad(String networkName, boolean isInterstitial) {
        LOG.logInfo(String.valueOf(mViewId), "{0} loaded its ad", networkName);
    }

    public void failedToLoad(String networkName, boolean isInterstitial, final String reason) {
        LOG.logInfo(String.valueOf(mViewId), "{0} failed to load: {1}", networkName, reason);
        // Posted so the failing adaptor's callback returns before nextNetwork destroys that
        // adaptor.
        mHandler.post(new Runnable() {
            public void run() {
                nextNetwork();
            }
        });
    }

    public void clicked(String networkName, String viewId) {
        LOG.logInfo(String.valueOf(mViewId), "{0} ad clicked", networkName);
    }

    /** The activity went to the background. */
    public void onHideActivity() {
        LOG.logDebug(String.valueOf(mViewId), "Activity hidden");
        // Forwards to the adaptor's stop, which AbstractAdaptor leaves empty; the adaptor is not
        // released.
        if (mAdaptor != null) {
            mAdaptor.stop();
        }
    }

    /** The activity came back. */
    public void onShowActivity() {
        LOG.logDebug(String.valueOf(mViewId), "Activity shown");
        if (mAdaptor != null) {
            mAdaptor.resume();
        }
    }

    public void destroy() {
        // With the list cleared, a later failure or giveUp finds no other network to move on to.
        mNetworks.clear();
        releaseAdaptor();
    }
}
