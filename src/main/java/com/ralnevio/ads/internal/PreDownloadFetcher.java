/*
 * Asks the ad's download client for the pre-download list using the publisher ID and app version;
 * without a client it clears the shared mHasGetPreDownList flag and stops.
 */
package com.ralnevio.ads.internal;

import com.ralnevio.util.PBLog;

class PreDownloadFetcher implements Runnable {

    final AdBase ad;

    PreDownloadFetcher(AdBase ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        if (ad.mClient == null) {
            AdBase.mHasGetPreDownList = false;
            PBLog.d(AdBase.TAG, "will not get predown for client is null.");
            return;
        }
        PBLog.d(AdBase.TAG, "begin get predown list.");
        ad.mClient.getPreDownloadList(ad.getPublisherID(), ad.getAppVersion());
    }
}
