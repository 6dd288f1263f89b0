/*
 * Stand-in for the mediation SDK's report manager: what an adapter reports about its ads.
 */
package com.galribex.screen;

import com.galribex.util.model.AdRation;

public abstract class AdReportManager {
    public abstract void reportImpression(AdRation ration);
}
