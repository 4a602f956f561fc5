package com.zalsabex.oauth2.util;

import com.zalsabex.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters with a client secret: the plain text that RSASign builds (the
 * parameters but sign, sorted by name), as an HmacSHA256 in Base64.
 */
public class SHASign {
	public static final String HMAC_SHA256 = "HmacSHA256";

	public static String sign(Map<String, Object> params, String secret) throws Exception {
		Map<String, Object> map = RSASign.getTreeMap(params);
		// sign is left out so the signature is not part of the text it signs.
		map.remove("sign");
		Mac mac = Mac.getInstance(HMAC_SHA256);
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
		return Base64.encode(mac.doFinal(RSASign.build(map).getBytes(StandardCharsets.UTF_8)));
	}

	public static boolean verify(Map<String, Object> params, String sign, String secret) throws Exception {
		byte[] expected = sign(params, secret).getBytes(StandardCharsets.UTF_8);
		// Compares the Base64 strings byte for byte without stopping at the first difference. A
		// sign that differs only in its Base64 form fails.
		return MessageDigest.isEqual(expected, sign.getBytes(StandardCharsets.UTF_8));
	}
}
