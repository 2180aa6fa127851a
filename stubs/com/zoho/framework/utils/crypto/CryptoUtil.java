// Stand-in for the host product's framework: reversible encryption of stored settings, as AES under
// a key of this stand-in's own, written as Base64 text. The mode argument is taken and not used.
package com.zoho.framework.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
	private static final SecretKeySpec KEY = new SecretKeySpec("stand-in aes key".getBytes(StandardCharsets.UTF_8), "AES");

	public static String encrypt(String plainText, int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KEY);
		return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String cipherText, int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, KEY);
		return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
	}
}
