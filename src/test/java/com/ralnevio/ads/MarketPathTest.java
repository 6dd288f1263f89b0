package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;
import com.ralnevio.v4.sdk.CocoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketPathTest {

    @Test
    public void withMoreGamesSwitchedOffTheMarketOpens() throws Exception {
        StandInServer server = StandIn.server();
        server.setConfig("YOUR_CONFIG_APP_KEY", "adconfig", "button_moregame", "0");
        Activity activity = AdHost.start();
        AdHost.installLauncher("com.shen.market");

        // the config is read again after a sync, as after an earlier ad's destroy
        CocoSdk.sync();
        MoreGameAd ad = new MoreGameAd(activity);
        ad.setPublisherId("pub-market");
        StandIn.await(() -> "0".equals(CocoSdk.getConfig("YOUR_CONFIG_APP_KEY", "adconfig.button_moregame", "1")));
        StandIn.idle();
        ad.showFloatView(activity, 0.9, "");
        StandIn.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && "com.shen.market".equals(next.getPackage());
        });
        assertEquals("com.shen.market", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }
}
