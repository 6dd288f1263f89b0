/*
 * Forwards config broadcasts to its AdService: on the upload-app-config action it reads the
 * interval string and enable flag and passes them to applyConfig.
 */
package com.ralnevio.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevio.util.PBLog;

class ConfigReceiver extends BroadcastReceiver {
    final AdService service;

    ConfigReceiver(AdService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PBLog.d("CoCoAdSDK-AdService", "action:" + action);
        if (action.equals(EngineConstants.actionUploadAppConfig)) {
            String interval = intent.getStringExtra("interval");
            // A missing enable extra counts as false, so applyConfig then stops the snapshot
            // checker.
            Boolean enable = intent.getBooleanExtra("enable", false);
            service.applyConfig(interval, enable);
        }
    }
}
