package com.rentavik.lib.component.networkcomponent;

import java.util.Map;

/**
 * Reads a network's parameters from the mediation server, and applies the publisher's own
 * targeting to the network when the server allows it ("allowClientTargeting": "true"). The
 * view passes that targeting in the parameters under {@link #CLIENT_TARGETING}.
 */
public abstract class AbstractNetworkConfigurator<T> {
    public static final String CLIENT_TARGETING = "clientTargeting";
    private static final String ALLOW_CLIENT_TARGETING = "allowClientTargeting";

    public abstract void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException;

    protected abstract void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams);

    public abstract void configure(T objConfigure);

    @SuppressWarnings("unchecked")
    protected void applyClientTargetingIfAllowed(Map<String, ?> paramsFromServer) {
        Object targeting = paramsFromServer.get(CLIENT_TARGETING);
        // Only the string "true" allows it; a Boolean true or "TRUE" does not. Targeting that is
        // not a Map is ignored.
        if ("true".equals(paramsFromServer.get(ALLOW_CLIENT_TARGETING)) && targeting instanceof Map) {
            // Unchecked: the entries are taken to be Strings; RentavikView passes a
            // HashMap<String, String>.
            applyClientTargetingParamsToNetwork((Map<String, String>) targeting);
        }
    }
}
