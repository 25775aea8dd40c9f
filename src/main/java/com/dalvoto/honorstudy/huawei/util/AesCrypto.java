package com.dalvoto.honorstudy.huawei.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC helpers for the feedback post: a fresh data key and IVs per message, the data encrypted
 * under the data key, and the data key encrypted under a key-encryption key, which is derived from
 * the app's own signing certificates, so no key is written in the source.
 */
public class AesCrypto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int KEY_LENGTH = 16;

	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] getIVSpec() {
		return randomBytes(KEY_LENGTH);
	}

	public static byte[] getEKeyIVSpec() {
		return randomBytes(KEY_LENGTH);
	}

	public static byte[] getDKey() {
		return randomBytes(KEY_LENGTH);
	}

	/** The data key encrypted under the key-encryption key, in hex. */
	public static String getEKey(Context context, byte[] iv, byte[] dkey) throws Exception {
		return toHex(crypt(dkey, iv, getKeyEncryptionKey(context)));
	}

	/** The UTF-8 bytes of data encrypted under key, in hex. */
	public static String encrypt(String data, byte[] iv, byte[] key) throws Exception {
		return toHex(crypt(data.getBytes("UTF-8"), iv, key));
	}

	public static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			result.append(String.format("%02x", b & 0xff));
		}
		return result.toString();
	}

	private static byte[] crypt(byte[] data, byte[] iv, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	private static byte[] getKeyEncryptionKey(Context context) throws Exception {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_SIGNATURES);
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		if (info.signatures != null) {
			for (Signature signature : info.signatures) {
				digest.update(signature.toByteArray());
			}
		}
		return Arrays.copyOf(digest.digest(), KEY_LENGTH);
	}

	private static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
