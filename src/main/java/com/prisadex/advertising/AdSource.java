package com.prisadex.advertising;

/**
 * Where the ad manager's ads come from: the ad server, or a file with a stored answer.
 */
public interface AdSource {
    void retrieveAds();

    String getSource();

    void setSource(String source);

    void pauseDownloads();

    void resumeDownloads();

    void willShutdown();
}
