/*
 * Builds request signatures. genSignString joins the request fields into one string, genNonce
 * supplies a random string for it, and genSignature turns that string into a lowercase hex
 * HMAC-SHA256 keyed by sk. getCombineSortedString is another way to build a sign string: it sorts
 * its inputs before joining them. No state is kept, so the caller decides the order of calls.
 */
package com.dortano.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ACSignerUtil {
    private static final String HASH = "HmacSHA256";
    private static final String ENCODING = "UTF-8";
    private static final String TAG = "ACSignerUtil";

    public static String genSignString(long developId, String url, String devSn, String bd, long ts, long ttl, String nonce) {
        String ttlStr = String.valueOf(ttl);
        String tsStr = String.valueOf(ts);
        String developIdStr = String.valueOf(developId);
        // Fields are joined with no separators in the fixed order ttl, ts, nonce, developId, bd,
        // url, devSn, so reordering them changes every signature; ttl 60 and ts 1000 start the
        // string with "601000".
        String signStr = ttlStr + tsStr + nonce + developIdStr + bd + url + devSn;
        return signStr;
    }

    public static String genSignature(String sk, String stringToSign) {
        String returnVal = "";
        try {
            // The sign string is URL-encoded as UTF-8 before hashing, so the MAC covers the
            // encoded form, not the raw text.
            String encodedSign = URLEncoder.encode(stringToSign, ENCODING);
            try {
                Mac mac = null;
                mac = Mac.getInstance(HASH);
                mac.init(new SecretKeySpec(sk.getBytes(ENCODING), HASH));
                byte[] rawHmac = mac.doFinal(encodedSign.getBytes(ENCODING));
                StringBuilder sb = new StringBuilder(rawHmac.length * 2);
                for (byte b : rawHmac) {
                    String tempString = Integer.toHexString(b & 0xff);
                    // toHexString drops leading zeros, so byte 0x05 gives "5" and is padded to
                    // "05", keeping two characters per byte (64 for SHA-256).
                    if (tempString.length() == 1) {
                        sb.append('0');
                    }
                    sb.append(tempString);
                }
                returnVal = sb.toString().toLowerCase();
            } catch (Exception e) {
                LogUtil.log(TAG, "sha256 exception for[" + stringToSign + "]. e:" + e);
            }
        } catch (UnsupportedEncodingException e1) {
            LogUtil.log(TAG, "encode error, string[" + stringToSign + "] e:" + e1);
        }
        // Any encoding or MAC failure is only logged and yields the empty string, so callers must
        // check for it.
        return returnVal;
    }

    
    public static String genNonce(long seed, int len) {
    	String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYAC0123456789";
    	SecureRandom r = new SecureRandom();
    	StringBuilder sb = new StringBuilder(len);
    	// Each of the len characters is drawn independently from the alphabet; len 0 yields an
    	// empty string.
    	for (int i = 0; i < len; ++i) 
    		sb.append(chars.charAt(r.nextInt(chars.length())));

    	return sb.toString();
    }
    
	public static String getCombineSortedString(final String... params) {
		// [1]sort the params
		String stringTemp = null;
		// Sorting is done in place on the varargs array, so an array the caller passes directly is
		// reordered.
		Arrays.sort(params);

		// [2]combine the params
		for (String param : params) {
			stringTemp = (stringTemp != null) ? (stringTemp + param)
					: param;
		}

		// With no parameters stringTemp stays null; ("b", "a") gives "ab".
		return stringTemp;
	}   
}
