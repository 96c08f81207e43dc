/*
 * Turns UTF-8 text into DES ciphertext written as lowercase hex, and turns that hex back into
 * text. The constructor derives an 8-byte key from the key string and sets up one cipher for each
 * direction. encrypt and decrypt then reuse those two ciphers, and the static helpers convert
 * between bytes and hex.
 */
package com.welmerex.custom.login.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密（ECB/PKCS5Padding），密文为小写十六进制串。
 * 同一密钥下结果固定，登录凭证 _token 与安全软件列表都以密文比较。
 */
public class DesUtils {

	private static final String DEFAULT_KEY = "cuslogin";

	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public DesUtils() throws Exception {
		this(DEFAULT_KEY);
	}

	public DesUtils(String strKey) throws Exception {
		Key key = getKey(strKey.getBytes("UTF-8"));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String encrypt(String strIn) throws Exception {
		// PKCS5 padding always adds 1 to 8 bytes, so a 5-byte input gives 8 cipher bytes (16 hex
		// chars) and an 8-byte input gives 16 (32 hex chars).
		return byteArr2HexStr(encryptCipher.doFinal(strIn.getBytes("UTF-8")));
	}

	public String decrypt(String strIn) throws Exception {
		return new String(decryptCipher.doFinal(hexStr2ByteArr(strIn)), "UTF-8");
	}

	// 密钥取前 8 个字节，不足补 0
	private Key getKey(byte[] arrBTmp) {
		byte[] arrB = new byte[8];
		for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
			arrB[i] = arrBTmp[i];
		}
		return new SecretKeySpec(arrB, "DES");
	}

	private static String byteArr2HexStr(byte[] arrB) {
		StringBuilder sb = new StringBuilder(arrB.length * 2);
		for (byte b : arrB) {
			// Masking maps the signed byte into 0..255, so -1 becomes 255 and prints as ff. Values
			// under 16 get a leading zero, so 10 prints as 0a and every byte takes exactly two
			// chars.
			int v = b & 0xff;
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}

	private static byte[] hexStr2ByteArr(String strIn) {
		// An odd trailing char is dropped, so a 5-char string yields 2 bytes. A non-hex pair makes
		// parseInt throw.
		int len = strIn.length() / 2;
		byte[] arrOut = new byte[len];
		for (int i = 0; i < len; i++) {
			arrOut[i] = (byte) Integer.parseInt(strIn.substring(i * 2, i * 2 + 2), 16);
		}
		return arrOut;
	}
}
