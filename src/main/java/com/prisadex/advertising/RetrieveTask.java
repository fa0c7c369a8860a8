package com.prisadex.advertising;

/**
 * One retrieval of a ThriftSource: from the ad server when its source is a URL, else from the file
 * it names.
 */
class RetrieveTask implements Runnable {
    private final ThriftSource source;

    RetrieveTask(ThriftSource source) {
        this.source = source;
    }

    public void run() {
        if (source.url.startsWith("http://") || source.url.startsWith("https://")) {
            ThriftSource.requestAdsFromServer(source);
        } else {
            ThriftSource.loadAdsFromFile(source);
        }
    }
}
