package com.ralnevio.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceKeyIsHexOfTheKeyBytesThenItsTextTail() {
        String key = SecureHelper.generateKeyHex(context, "1700000000000");
        // 8 key bytes as 16 hex digits, then the 13 characters that the library gives as text
        assertEquals(29, key.length());
        assertTrue(key.matches("[0-9a-f]{29}"));
        assertEquals(key, SecureHelper.generateKeyHex(context, "1700000000000"));
        assertNotEquals(key, SecureHelper.generateKeyHex(context, "1700000000001"));
        // a url without time= hands on null
        assertEquals(29, SecureHelper.generateKeyHex(context, null).length());
    }

    @Test
    public void theCachedKeyIsKeptInTheAppsOwnFiles() {
        byte[] key = "0123456789abcdef".getBytes();
        SecureHelper.writeCachedSecureFile(key, context);
        assertTrue(new java.io.File(context.getFilesDir(), "secure-44").exists());
        assertEquals(new String(key), new String(SecureHelper.readCachedSecureFile("p", context)));
    }

    @Test
    public void signatureFollowsTheSignedParameters() {
        Bundle params = new Bundle();
        params.putString("adtype", "1");
        params.putString("pid", "p1");
        params.putString("time", "1700000000000");
        String sign = SecureHelper.generateSignFromBundle(context, params);
        assertTrue(sign.matches("[0-9a-f]{16}"));
        params.putString("unsigned", "x");
        assertEquals(sign, SecureHelper.generateSignFromBundle(context, params));
        params.putString("pid", "p2");
        assertNotEquals(sign, SecureHelper.generateSignFromBundle(context, params));
        assertEquals("", SecureHelper.generateSignFromBundle(context, null));
    }
}
