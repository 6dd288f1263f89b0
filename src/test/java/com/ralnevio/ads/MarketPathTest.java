package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;
import com.ralnevio.util.AppUtils;
import com.ralnevio.v4.sdk.CocoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MarketPathTest {

    @Test
    public void withMoreGamesSwitchedOffTheMarketOpens() throws Exception {
        StandInServer server = StandIn.server();
        // The value is set as adconfig and button_moregame but read back as the dotted path
        // "adconfig.button_moregame". The await below passes only once the synced "0" replaces the
        // default "1" that is given to getConfig.
        server.setConfig("YOUR_CONFIG_APP_KEY", "adconfig", "button_moregame", "0");
        Activity activity = AdHost.start();

        // the config is read again after a sync, as after an earlier ad's destroy
        CocoSdk.sync();
        MoreGameAd ad = new MoreGameAd(activity);
        ad.setPublisherId("pub-market");
        StandIn.await(() -> "0".equals(CocoSdk.getConfig("YOUR_CONFIG_APP_KEY", "adconfig.button_moregame", "1")));
        StandIn.idle();
        // no market yet: the bundled one is copied out and handed to the installer
        ad.showFloatView(activity, 0.9, "");
        StandIn.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getData() != null && next.getData().getPath().endsWith("/market.apk");
        });
        // Handing the path to the installer is not enough: the copy in the download dir must also
        // be non-empty.
        assertTrue(new File(AppUtils.getDownloadDir(), "market.apk").length() > 0);

        // Once a launcher for the market package exists, the same call opens the market by package
        // instead of installing it again. peek leaves the intent in place, so the assert below can
        // still take it.
        AdHost.installLauncher("com.shen.market");
        ad.showFloatView(activity, 0.9, "");
        StandIn.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && "com.shen.market".equals(next.getPackage());
        });
        assertEquals("com.shen.market", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }
}
