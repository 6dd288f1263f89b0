/*
 * Encrypts a string with AES in ECB mode and PKCS5 padding under KEY, optionally passes the cipher
 * bytes through ResponseReader.addLength, and returns them Base64-encoded.
 */
package com.ralnevio.util;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
	
	final static byte[] KEY = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 }; //must be sixteen bytes
	
	public static String encrypt(String messageString, boolean getLength) throws IOException {
	    try {
			SecretKeySpec key = new SecretKeySpec(KEY, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// Padding always adds 1 to 16 bytes, so a 5-byte message gives 16 cipher bytes and a
			// 16-byte message gives 32.
			byte[] message = messageString.getBytes("utf-8");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypt = cipher.doFinal(message);
			 if(getLength) {
		        	encrypt = ResponseReader.addLength(encrypt);
		     }
			// Base64.DEFAULT wraps long output and ends it with a newline, so 16 bytes encode to
			// 24 characters plus a line break.
			return new String(Base64.encode(encrypt,Base64.DEFAULT));
		} catch (NoSuchAlgorithmException e1) {
			PBLog.e("no algorithm error", e1);
		} catch(NoSuchPaddingException e2) {
			PBLog.e("no padding error", e2);
		} catch(InvalidKeyException e3) {
			PBLog.e("invalid key error", e3);
		} catch(UnsupportedEncodingException e4) {
			PBLog.e("unsupported encoding error", e4);
		} catch(IllegalBlockSizeException e5) {
			PBLog.e("Illegal block size error", e5);
		} catch(BadPaddingException e6) {
			PBLog.e("Bad padding error", e6);
		}
		// Each caught crypto error is logged and turns into a null result, while a null
		// messageString throws NullPointerException from getBytes.
		return null;
	}

}
