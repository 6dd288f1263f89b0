package com.ralnevio.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevio.util.PBLog;

class ConfigReceiver extends BroadcastReceiver {
    final AdService service;

    ConfigReceiver(AdService s) {
        service = s;
    }

    @Override
    public void onReceive(Context c, Intent i) {
        String action = i.getAction();
        PBLog.d("CoCoAdSDK-AdService", "action:" + action);
        if (action.equals(EngineConstants.actionUploadAppConfig)) {
            String interval = i.getStringExtra("interval");
            Boolean enable = i.getBooleanExtra("enable", false);
            service.applyConfig(interval, enable);
        }
    }
}
