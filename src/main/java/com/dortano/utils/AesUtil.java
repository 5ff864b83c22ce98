/*
 * Single static helper that encrypts UTF-8 text and returns it as unwrapped Base64.
 */
package com.dortano.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密上传数据：密钥为认证服务器下发的 sessionKey，结果为 Base64 文本
 */
public class AesUtil {

	public static String encrypt(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are the raw AES key, so the key must be 16, 24 or 32 bytes long or
		// init throws.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
