/*
 * Turns a record string into Base64 text and back with AES in CBC mode. encrypt draws a fresh IV
 * from the shared SecureRandom, encrypts the UTF-8 bytes, and returns Base64 of the IV followed by
 * the cipher text. decrypt splits that layout at byte 16 to get back the IV and the cipher text.
 * Both use the one static key, so only values written by encrypt decode.
 */
package com.chinamobile.andedu;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The codec of the queued behaviour records in EDUPExpressDB: AES/CBC/PKCS5Padding under a
 * 128-bit key, a fresh random IV put before the cipher text, the whole Base64 encoded.
 */
public class EDUPExpressAESUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	/** The queue's own key (16 bytes = AES-128). */
	private static final SecretKeySpec KEY = new SecretKeySpec("EDUPExpressQueue".getBytes(UTF8), "AES");

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Encodes one record for the CONTENT column. */
	public static String encrypt(String content) throws GeneralSecurityException {
		// The IV is 16 bytes because an AES block is 16 bytes; a new IV on every call makes the
		// same content encrypt to different text each time.
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(content.getBytes(UTF8));
		// Layout example: a 20-byte UTF-8 record pads to 32 cipher bytes, so data is 16 + 32 = 48
		// bytes, which NO_WRAP Base64 writes as 64 characters on one line.
		byte[] data = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, data, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Decodes a CONTENT value written by encrypt. Throws on a value that is not such a record (bad
	 * Base64, too short, wrong padding).
	 */
	public static String decrypt(String content) throws GeneralSecurityException {
		byte[] data = Base64.decode(content, Base64.NO_WRAP);
		// A valid record holds the IV plus at least one padded block, so 16 bytes or fewer cannot
		// be one; this gives a plain error before the cipher sees the data.
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("记录太短");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
	}
}
