/*
 * Stand-in for the mediation SDK's interstitial manager (the host's side of an adapter): it
 * creates the adapter for a ration, lets it load, asks it to show, and records what the adapter
 * reports (received, impression, failure and rotation, dismiss).
 */
package com.galribex.screen.interstitial;

import android.app.Activity;
import android.view.View;

import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.util.AdLog;
import com.galribex.util.model.AdRation;

import java.util.ArrayList;
import java.util.List;

public class AdInstlManager {
    public Activity activityReference;
    private final List<String> events = new ArrayList<String>();
    private AdViewAdapter adapter;
    private AdRation ration;

    public AdInstlManager(Activity activity) {
        activityReference = activity;
    }

    public AdViewAdapter start(AdapterRegistry registry, AdRation ration) throws Exception {
        this.ration = ration;
        adapter = registry.create(ration.type);
        adapter.init(this, ration);
        return adapter;
    }

    /** Asks the adapter to show; without an impression, the next ad that arrives is shown. */
    public void showInstl() {
        AdViewAdapter.isShow = false;
        adapter.showInstl(activityReference);
        AdViewAdapter.isShow = !getEvents().contains("impression " + ration.key);
    }

    public synchronized void record(String event) {
        AdLog.log(event);
        events.add(event);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    public void AdReceiveAd(int type, View view) {
        record("received " + type);
    }

    public void rotateThreadedPri() {
        record("rotate");
    }

    public void AdDismiss() {
        record("dismiss");
    }
}
