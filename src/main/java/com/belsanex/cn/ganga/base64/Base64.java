/*
 * Wraps java.util.Base64; the bytes 0xFB 0xFF encode to "-_8" rather than "+/8=".
 */
package com.belsanex.cn.ganga.base64;

public final class Base64 {

	/**
	 * URL-safe Base64 ("-" and "_"), without padding or line breaks.
	 */
	public static String encodeBase64URLSafeString(byte[] data) {
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}
}
