package com.ralnevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.ralnevio.v4.params.ApiRequest;
import com.ralnevio.v4.params.UrlBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theDeviceIdStaysInTheAppsOwnFilesAndOutlivesADamagedCopy() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field cached = DeviceUuidCache.class.getDeclaredField("uniqueId");
        cached.setAccessible(true);
        cached.set(null, null);
        String id = new DeviceUuidCache().getUniqueId(context);
        assertEquals(36, id.length());
        for (String dir : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC }) {
            assertFalse(new File(Environment.getExternalStoragePublicDirectory(dir), "clog").exists());
        }

        // the next start finds its file copy damaged: the id comes from the preferences, and the copy is mended
        File copy = new File(context.getDir(Environment.DIRECTORY_DCIM, Context.MODE_PRIVATE), "clog");
        assertTrue(copy.exists());
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write("{\"uniqid\":".getBytes());
        }
        cached.set(null, null);
        assertEquals(id, new DeviceUuidCache().getUniqueId(context));
        assertTrue(new String(java.nio.file.Files.readAllBytes(copy.toPath())).contains(id));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void requestsNameATabletByItsScreen() {
        DeviceInfo.init(context, "ua");
        Bundle params = new Bundle();
        ApiRequest.commonParams(params);
        assertEquals("Android_Pad", params.getString(ApiRequest.PARAMETER_DEVICE_TYPE));
        // a url without a query builds too
        String url = new UrlBuilder("http://api.adserver.example/core/url", context).buildUrl();
        assertTrue(url.contains("dt=Android_Pad"));
    }
}
