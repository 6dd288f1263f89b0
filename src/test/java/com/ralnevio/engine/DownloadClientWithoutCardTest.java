package com.ralnevio.engine;

import static org.junit.Assert.assertNotNull;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadClientWithoutCardTest {

    @Test
    public void aReporterGetsItsClientWithoutACardOrAHandler() {
        // With external storage removed and a null handler, getInstance must still return a client
        // rather than fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNotNull(DownloadClient.getInstance(RuntimeEnvironment.getApplication(), null));
    }
}
