/*
 * Computes keyed hashes of text. encodeHmac is the shared core, and the encodeHmac* wrappers only
 * fix the algorithm name. genSignature repeats the HmacSHA256 path with its own hex loop and
 * swallows errors. Every path URL-encodes the data as UTF-8 before hashing and returns lowercase
 * hex, so encodeHmacSHA256 and genSignature give the same digest for the same key and text. main
 * prints each variant for a sample input.
 */
package com.dortano.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {

    private static final String HmacMD5 = "HmacMD5";
    private static final String HmacSHA1 = "HmacSHA1";
    private static final String HmacSHA256 = "HmacSHA256";
    private static final String HmacSHA384 = "HmacSHA384";
    private static final String HmacSHA512 = "HmacSHA512";
    /**
     * HASH duplicates HmacSHA256 and is used only by genSignature.
     */
    private static final String HASH = "HmacSHA256";
    private static final String ENCODING = "UTF-8";

    /**
     * HMAC加密
     */
    public static String encodeHmac(String data, String key, String HMAC_TYPE) throws Exception {
        // 还原密钥
        SecretKey secretKey = new SecretKeySpec(key.getBytes(ENCODING), HMAC_TYPE);
        
        // The MAC is taken over the URL-encoded form; a space, for example, becomes "+" before
        // hashing.
        data = URLEncoder.encode(data, ENCODING); 

        // 实例化Mac
        Mac mac = Mac.getInstance(secretKey.getAlgorithm());

        // 初始化MAC，使用秘密密钥
        mac.init(secretKey);

        // 执行加密
        byte[] digest = mac.doFinal(data.getBytes(ENCODING));
        // SN_Math yields uppercase hex, so it is lowercased here to match genSignature's output.
        String encryptData = SN_Math.byteArrayToHexString(digest).toLowerCase();

        return encryptData;
    }

    /**
     * HmacMD5加密
     */
    public static String encodeHmacMD5(String data, String key) throws Exception {
        // Unlike genSignature, these wrappers pass any exception on to the caller, such as an
        // unknown algorithm name rejected by Mac.getInstance.
        String mac = encodeHmac(data, key, HmacMD5);
        return mac;
    }
    /**
     * HmacSHA 加密
     */
    public static String encodeHmacSHA(String data, String key) throws Exception {
        String mac = encodeHmac(data, key, HmacSHA1);
        return mac;
    }
    /**
     * HmacSHA256 加密
     */
    public static String encodeHmacSHA256(String data, String key) throws Exception {
        String mac = encodeHmac(data, key, HmacSHA256);
        return mac;
    }
    /**
     * HmacSHA384 加密
     */
    public static String encodeHmacSHA384(String data, String key) throws Exception {
        String mac = encodeHmac(data, key, HmacSHA384);
        return mac;
    }
    /**
     * HmacSHA512 加密
     */
    public static String encodeHmacSHA512(String data, String key) throws Exception {
        String mac = encodeHmac(data, key, HmacSHA512);
        return mac;
    }

	public static String genSignature(String sk, String stringToSign) {
		String returnVal = "";
		try {
			stringToSign = URLEncoder.encode(stringToSign, ENCODING);
			try {
				Mac mac = null;
				mac = Mac.getInstance(HASH);
				mac.init(new SecretKeySpec(sk.getBytes(ENCODING), HASH));
				byte[] rawHmac = mac.doFinal(stringToSign.getBytes(ENCODING));
				StringBuilder sb = new StringBuilder(rawHmac.length * 2);
				for (byte b : rawHmac) {
					String tempString = Integer.toHexString(b & 0xff);
					if (tempString.length() == 1) {
						sb.append('0');
					}
					sb.append(tempString);
				}
				// Both catch blocks are empty, so any failure returns the empty string and leaves
				// no trace.
				returnVal = sb.toString().toLowerCase();
			} catch (Exception e) {
			}
		} catch (UnsupportedEncodingException e1) {
		}
		return returnVal;
	}
    
    public static void main(String[] args) throws Exception {
		String text = "asdasd";
        String key = "sf1111111111111111111111111111";
        System.out.println("HmacMD5：" + encodeHmacMD5(text, key));
        System.out.println("HmacSHA1：" + encodeHmacSHA(text, key));
        System.out.println("HmacSHA256：" + encodeHmacSHA256(text, key));
        // This line and the one above print the same digest, since both take the HmacSHA256 path
        // over the URL-encoded text with the same UTF-8 key.
        System.out.println("HmacSHA256：" + genSignature(key, text));
        System.out.println("HmacSHA384：" + encodeHmacSHA384(text, key));
        System.out.println("HmacSHA512：" + encodeHmacSHA512(text, key));
    }
}
