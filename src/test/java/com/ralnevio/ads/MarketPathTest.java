package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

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
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.shen.market");
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.shen.market";
        market.activityInfo.name = "com.shen.market.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, market);
        shadowOf(activity.getPackageManager()).installPackage(packageOf("com.shen.market"));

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

    private static PackageInfo packageOf(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
