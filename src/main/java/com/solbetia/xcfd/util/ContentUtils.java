package com.solbetia.xcfd.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ContentUtils {
	private static final String TAG = ContentUtils.class.getSimpleName();

	// --------------------------------------- SHA-1 ---------------------------------------

	/**
	 * 获取字符串的SHA1摘要
	 *
	 * @param content 需要获取摘要的内容
	 * @return 返回content的SHA-1摘要
	 */
	public static String sha1(String content) {
		return digest(content, "SHA-1");
	}

	// --------------------------------------- SHA-256 ---------------------------------------

	/**
	 * 获取字符串的SHA-256摘要
	 *
	 * @param content 需要获取摘要的内容
	 * @return 返回content的SHA-256摘要
	 */
	public static String sha256(String content) {
		return digest(content, "SHA-256");
	}

	// --------------------------------------- digest ---------------------------------------

	/**
	 * 获取字符串的摘要
	 *
	 * @param content   需要获取摘要的内容
	 * @param algorithm 需要获取摘要的算法
	 * @return 返回content的algorithm摘要
	 */
	public static String digest(String content, String algorithm) {
		String result = "";
		try {
			// A null or empty algorithm falls back to SHA-256. An unknown name returns "" instead
			// of throwing.
			MessageDigest digest = MessageDigest.getInstance(TextUtils.isEmpty(algorithm) ? "SHA-256" : algorithm);
			// getBytes() uses the default charset (UTF-8 on Android). Null content throws.
			digest.update(content.getBytes());
			result = toHex(digest.digest());
		} catch (NoSuchAlgorithmException nsae) {
		}
		return result;
	}

	/**
	 * 将字节数组转换成16进制字符串
	 *
	 * @param input 需要转换的字节数组
	 * @return 转换后的结果字符串
	 */
	private static String toHex(byte[] input) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < input.length; i++) {
			// Masking with 0xFF keeps negative bytes from sign-extending: (byte) -1 becomes "ff".
			// Single digits are padded, so 0x0a becomes "0a".
			String s = Integer.toHexString(input[i] & 0xFF);
			if (s.length() == 1) {
				result.append("0");
			}
			result.append(s);
		}
		return result.toString();
	}

	/**
	 * base64 解密
	 *
	 * @param debase64String 待解密的字符串
	 * @return 解密后 的字符串 error return null
	 */
	public static String base64Decode(String debase64String) {

		try {
			// Null or malformed input returns null. Base64.DEFAULT tolerates line breaks.
			byte[] binaryData = Base64.decode(debase64String.getBytes(), Base64.DEFAULT);
			return new String(binaryData);
		} catch (Exception e) {
			return null;
		}
	}


}
