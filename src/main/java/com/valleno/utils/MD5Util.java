/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex.
 */
package com.valleno.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密工具类
 */
public class MD5Util {

	/**
	 * 生成32位小写的MD5字符串
	 */
	public String createMD5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
			// characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
