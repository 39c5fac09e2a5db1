/*
 * Hashes the text's UTF-8 bytes with MD5 and prints each of the 16 bytes as two lowercase hex
 * digits, so the result is always 32 characters long.
 */
package com.bralaza.transferframwork.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BeanUtils {

	/**
	 * 32位小写md5，任务的唯一标识
	 */
	public static String md532(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder out = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a byte such as -1 into 255, which prints as ff.
				out.append(String.format("%02x", b & 0xff));
			}
			return out.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
