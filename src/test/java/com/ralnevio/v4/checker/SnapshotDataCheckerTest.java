package com.ralnevio.v4.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ralnevio.engine.AdService;
import com.ralnevio.engine.EngineConstants;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnapshotDataCheckerTest {

    @Test
    public void theConfigSwitchStartsAndStopsTheEncryptedAppListSnapshot() throws Exception {
        StandInServer server = StandIn.server();
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo user = new PackageInfo();
        user.packageName = "com.example.userapp";
        user.applicationInfo = new ApplicationInfo();
        user.applicationInfo.packageName = user.packageName;
        shadowOf(context.getPackageManager()).installPackage(user);
        Robolectric.buildService(AdService.class).create();
        int before = server.requests("service.ads.example", "/core/applist").size();

        context.sendBroadcast(new Intent(EngineConstants.actionUploadAppConfig)
                .putExtra("interval", "200").putExtra("enable", true));
        StandIn.await(() -> server.requests("service.ads.example", "/core/applist").size() >= before + 2);
        StandInServer.Recorded post = server.requests("service.ads.example", "/core/applist").get(before);
        JSONObject body = new JSONObject(post.body);
        assertEquals("30", body.getString("evt"));
        assertTrue(body.getString("AppList").length() > 0);
        assertFalse(post.body.contains("com.example.userapp"));

        context.sendBroadcast(new Intent(EngineConstants.actionUploadAppConfig).putExtra("enable", false));
        StandIn.idle();
        Thread.sleep(300);
        int stopped = server.requests("service.ads.example", "/core/applist").size();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Thread.sleep(300);
        assertEquals(stopped, server.requests("service.ads.example", "/core/applist").size());
    }
}
