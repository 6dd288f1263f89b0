/*
 * Stand-in for the mediation SDK's interstitial report manager: records impressions with the
 * manager.
 */
package com.galribex.screen.interstitial;

import com.galribex.screen.AdReportManager;
import com.galribex.util.model.AdRation;

public class AdInstlReportManager extends AdReportManager {
    private final AdInstlManager manager;

    public AdInstlReportManager(AdInstlManager manager) {
        this.manager = manager;
    }

    @Override
    public void reportImpression(AdRation ration) {
        manager.record("impression " + ration.key);
    }
}
