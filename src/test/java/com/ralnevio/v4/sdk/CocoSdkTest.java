package com.ralnevio.v4.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CocoSdkTest {

    @Test
    public void configIsFetchedKeptUnderTheAnswersAppIdAndServed() throws Exception {
        StandInServer server = StandIn.server();
        Context context = RuntimeEnvironment.getApplication();
        CocoSdk.init(context, "YOUR_CONFIG_APP_KEY");
        CocoSdk.putConfig("YOUR_CONFIG_APP_KEY", ConfigKey.appVersion, "5.3.4");
        AtomicInteger told = new AtomicInteger();
        CocoSdk.addListener("YOUR_CONFIG_APP_KEY", told::incrementAndGet);
        int before = server.requests("stats.sdkvendor.example", "/target/query").size();

        // the default until the answer is in
        assertEquals("9", CocoSdk.getConfig("YOUR_CONFIG_APP_KEY", "adconfig.innerAd", "9"));
        StandIn.await(() -> told.get() == 1);
        assertEquals("1", CocoSdk.getConfig("YOUR_CONFIG_APP_KEY", "adconfig.innerAd", "9"));
        assertFalse(CocoSdk.getBooleanConfig("YOUR_CONFIG_APP_KEY", "adconfig.missing", false));

        StandInServer.Recorded post = server.requests("stats.sdkvendor.example", "/target/query").get(before);
        JSONObject body = new JSONObject(post.body);
        assertEquals("gzip", post.headers.get("content-encoding"));
        assertEquals("YOUR_CONFIG_APP_KEY", body.getString("appId"));
        assertEquals("5.3.4", body.getJSONObject("targetGroup").getString("appVersion"));

        // no second post while the kept values are fresh; sync makes the next read post again
        CocoSdk.getConfig("YOUR_CONFIG_APP_KEY", "adconfig.innerAd", "9");
        assertEquals(before + 1, server.requests("stats.sdkvendor.example", "/target/query").size());
        CocoSdk.sync();
        CocoSdk.init(context, "com.ralnevio.engine");
        assertTrue(CocoSdk.getBooleanConfig("com.ralnevio.engine", "engine.predownload", true));
        StandIn.await(() -> CocoSdk.getBooleanConfig("com.ralnevio.engine", "engine.upload_applist", false));
        assertTrue(server.requests("stats.sdkvendor.example", "/target/query").size() >= before + 2);
    }
}
