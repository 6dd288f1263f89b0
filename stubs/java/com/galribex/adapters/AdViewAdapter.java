/*
 * Stand-in for the mediation SDK's adapter base class: the host hands an adapter its manager and
 * ration, then asks it to show. isShow tells an adapter that a show was asked for before its ad
 * arrived.
 */
package com.galribex.adapters;

import android.content.Context;

import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.util.model.AdRation;

import java.lang.ref.WeakReference;

public abstract class AdViewAdapter {
    public static boolean isShow = false;
    protected WeakReference<AdInstlManager> adInstlMgr;
    protected AdRation ration;

    public void init(AdInstlManager manager, AdRation ration) {
        this.adInstlMgr = new WeakReference<AdInstlManager>(manager);
        this.ration = ration;
        initAdapter(manager, ration);
    }

    public abstract void initAdapter(AdInstlManager manager, AdRation ration);

    public abstract void handle();

    public abstract void clear();

    public void showInstl(Context ctx) {
        adInstlMgr.get().record("showInstl");
    }
}
