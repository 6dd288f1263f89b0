package com.ralnevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Pair;

import com.ralnevio.engine.EngineConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void apksAndPreDownloadedImagesShareTheOneDownloadFolder() {
        File expected = new File(Environment.getExternalStorageDirectory(), EngineConstants.downloadPath);
        assertEquals(expected.getAbsolutePath(), AppUtils.getDownloadDir());
        assertTrue(expected.isDirectory());
        assertEquals(AppUtils.getDownloadDir(), AppUtils.getCacheDirectory());
    }

    @Test
    public void errorsAreLoggedAsErrorsWithTheirCause() {
        Exception cause = new Exception("cause");
        PBLog.e("failed", cause);
        PBLog.e("failed again");
        java.util.List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogsForTag("punchbox");
        assertEquals(android.util.Log.ERROR, logs.get(logs.size() - 2).type);
        assertEquals(cause, logs.get(logs.size() - 2).throwable);
        assertEquals(android.util.Log.ERROR, logs.get(logs.size() - 1).type);
    }

    @Test
    public void queryParserKeepsValuesRawAndNeverNull() {
        Map<String, String> q = QueryParser.parse("http://h/p?pkg=a.b&dlappv=3&flag&u=x%20y&&k=v=w");
        assertEquals("a.b", q.get("pkg"));
        assertEquals("3", q.get("dlappv"));
        assertEquals("", q.get("flag"));
        assertEquals("x%20y", q.get("u"));
        assertEquals("v=w", q.get("k"));
        assertEquals(5, q.size());
        assertEquals("a", QueryParser.parse("pkg=a").get("pkg"));
        assertTrue(QueryParser.parse(null).isEmpty());
        Pair<String, String> pair = QueryParser.parsePair("ofl=");
        assertEquals("ofl", pair.first);
        assertEquals("", pair.second);
    }

    @Test
    public void layoutAttributesAreReadByName() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.tag, "x").build();
        assertNull(AppUtils.getStringAttribute("placementID", context, attrs, false));
        assertFalse(AppUtils.getBooleanAttribute("loadAdOnCreate", context, attrs));
        try {
            AppUtils.getStringAttribute("placementID", context, null, true);
            fail();
        } catch (Exception expected) {
            // a required attribute that is missing
        }
        assertEquals("x", AppUtils.getStringAttribute("tag", context, attrs, true));
    }
}
