/*
 * Encrypts and decrypts UTF-8 text with AES/CBC/PKCS5Padding, sending cipher text as lower-case
 * hex. The caller makes a data key and an IV with getIVSpec, encrypts with encrypt and wraps the
 * key with encryptKey. Reading back runs decryptKey, then decrypt, with the same IV and cipher
 * bytes.
 */
package com.dalvoto.honorstudy.huawei.account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding helper of HwAccountManager. Data is encrypted under a random data key; the
 * data key is encrypted under a key made (SHA-256) from the cipher bytes the caller builds. Cipher
 * text travels as lower-case hex.
 */
public class AESUtil {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** 16 random bytes: an IV, or an AES-128 data key. */
	public static byte[] getIVSpec() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	public static String encrypt(String data, byte[] key, byte[] iv) throws Exception {
		return toHex(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String eData, byte[] dKey, byte[] iv) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, dKey, iv).doFinal(toByte(eData)), StandardCharsets.UTF_8);
	}

	/**
	 * The wrapping key is the SHA-256 digest of cipherBytes, so it is 32 bytes (AES-256) whatever
	 * their length.
	 */
	public static String encryptKey(byte[] dKey, byte[] cipherBytes, byte[] iv) throws Exception {
		return toHex(cipher(Cipher.ENCRYPT_MODE, keyOf(cipherBytes), iv).doFinal(dKey));
	}

	public static byte[] decryptKey(String eKey, byte[] cipherBytes, byte[] iv) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, keyOf(cipherBytes), iv).doFinal(toByte(eKey));
	}

	public static String toHex(String text) {
		return toHex(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xf drops the sign, so byte -1 gives "ff" and byte 10 gives "0a".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static byte[] toByte(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each two-digit pair parses to 0..255 and is cast back, so "ff" becomes -1.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static byte[] keyOf(byte[] cipherBytes) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(cipherBytes);
	}

	/**
	 * Each call builds a new Cipher; key must be 16, 24 or 32 bytes and iv 16 bytes.
	 */
	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
		Cipher c = Cipher.getInstance(TRANSFORMATION);
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return c;
	}
}
