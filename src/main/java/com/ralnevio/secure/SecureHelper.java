/*
 * Builds signed ad-request parameters and key strings through the native Crypto library, and
 * caches key bytes in a file. A Bundle's fields are copied into a map that Crypto.generateSign
 * signs. Native key bytes are turned into text by bytesToHexString, which needs at least 13 bytes.
 * The cache file is written to the files directory, falling back to the cache directory, and read
 * back from the same two places. Contents of 13 bytes or fewer count as invalid on both paths.
 * Also supplies an MD5 hex digest and clock readings as strings.
 */
package com.ralnevio.secure;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.ralnevio.android.crypto.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class SecureHelper {
    /**
     * The leading slash lets the name be appended straight to the files-directory path string.
     */
    private static final String FILENAME = "/secure-44";

    /**
     * A null bundle gives "" with no native call.
     */
    public static String generateSignFromBundle(Context context, Bundle params) {
        if (params == null)
            return "";
        // The same time value fills both the time and rnd entries.
        String rnd = params.getString("time");
        Map<String, String> param = new HashMap<String, String>();
        param.put("adtype", params.getString("adtype"));
        param.put("os", params.getString("os"));
        param.put("pid", params.getString("pid"));
        param.put("sdkv", params.getString("sdkv"));
        param.put("time", rnd);
        param.put("uniqid", params.getString("uniqid"));
        param.put("evt", params.getString("evt"));
        param.put("appv", params.getString("appv"));
        param.put("sid", params.getString("sid"));
        // The map key mac is filled from the bundle's wmac entry.
        param.put("mac", params.getString("wmac"));
        param.put("imei", params.getString("imei"));
        param.put("imsi", params.getString("imsi"));
        param.put("dt", params.getString("dt"));
        param.put("osv", params.getString("osv"));
        param.put("net", params.getString("net"));
        param.put("rnd", rnd);
        // Any Exception from the native call leaves ""; Errors such as a failed library load are
        // not caught.
        String res = "";
        try {
            res = Crypto.generateSign(context, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Any Exception from the native call or from bytesToHexString gives "". That includes a null
     * key, or one shorter than 13 bytes.
     */
    public static String generateKeyHex(Context context, String packageName) {
        String res = "";
        try {
            res = bytesToHexString(Crypto.generateKey(context, packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Bytes come from the platform default charset. Each digest byte becomes two lowercase hex
     * digits, zero-padded (0x0a gives "0a"), for 32 characters. A null input throws
     * NullPointerException.
     */
    public static String md5Hex(String s) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes());
            byte[] byteArray = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] readCachedSecureFile(String packageName, Object context) {
        // The files directory is tried first, then the cache directory; context must be a Context
        // or the cast throws.
        File secureFile = new File(((Context) context).getFilesDir() + FILENAME);
        if (!secureFile.exists()) {
            secureFile = new File(((Context) context).getCacheDir(),
                    FILENAME);
        }
        if (secureFile.exists()) {
            try {
                FileInputStream in = new FileInputStream(secureFile);
                // For a local file available() is used as the whole size, read in one call.
                byte[] byteArray = new byte[in.available()];
                in.read(byteArray);
                in.close();
                if (byteArray.length > 13)
                    return byteArray;
                else
                    return null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else
            return null;
    }

    public static String writeCachedSecureFile(byte[] secretKey, Object context) {
        // Keys of 13 bytes or fewer are not written, matching the length check on read.
        if (secretKey.length <= 13)
            return null;

        final String DIRNAME = ((Context) context).getFilesDir().getPath();
        File file = new File(DIRNAME + FILENAME);
        file.delete();
        // Any old file is deleted and a new one created in the files directory. If creation fails,
        // the same is tried in the cache directory.
        try {
            file.createNewFile();
        } catch (IOException e) {
            file = new File(((Context) context).getCacheDir(),
                    FILENAME);
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        try {
            // Bytes are written only if one of the creations succeeded; the method returns null in
            // every case.
            if (file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(secretKey);
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String elapsedRealtimeString() {
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    public static String currentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Needs at least 13 bytes. All but the last 13 become two-digit lowercase hex, and the last 13
     * are decoded as text in the platform default charset. Example: 15 bytes starting 0x01, 0xAB
     * give "01ab" followed by that text. A shorter array throws NegativeArraySizeException when
     * srcToKeep is sized.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        final int keyLen = 13;
        byte[] srcToConvert = new byte[keyLen];
        byte[] srcToKeep = new byte[src.length - keyLen];
        System.arraycopy(src, 0, srcToKeep, 0, (src.length - keyLen));
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < srcToKeep.length; i++) {
            int v = srcToKeep[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                hv = "0".concat(hv);
            }
            stringBuilder.append(hv);
        }
        // The trailing 13 bytes are copied after the hex part, so the text always ends the result.
        System.arraycopy(src, (src.length - keyLen), srcToConvert, 0, keyLen);
        String stringToAppend = new String(srcToConvert);
        stringBuilder.append(stringToAppend);
        return stringBuilder.toString();
    }
}
