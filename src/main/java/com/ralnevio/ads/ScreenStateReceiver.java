package com.ralnevio.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses the banner's refresh while the screen is off or locked.
 */
class ScreenStateReceiver extends BroadcastReceiver {
    final AdView adView;

    ScreenStateReceiver(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Before the banner has an adCore there is nothing to pause.
        if (adView.adCore == null) {
            return;
        }
        String action = intent.getAction();
        // Screen on alone resumes refresh only when the keyguard is not locked; otherwise it waits
        // for USER_PRESENT, which is sent when the user unlocks.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            adView.adCore.setRefreshPaused(true);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)
                || (Intent.ACTION_SCREEN_ON.equals(action) && !adView.isKeyguardLocked())) {
            adView.adCore.setRefreshPaused(false);
        }
    }
}
