package com.zalsabex.oauth2.util;

import com.zalsabex.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

/**
 * <b>function:</b>
 * <ul>
 * <li>RSA Sign and Verify</li>
 * </ul>
 */
public class RSASign {

	public static final String SHA256WITHRSA = "SHA256withRSA";

	/**
     * Get RSA PublicKey
     * @param key 密钥字符串（经过base64编码）
     * @return RSAPublicKey
     * @throws Exception exception
     */
    public static RSAPublicKey getRSAPublicKey(String key) throws Exception {
    	// The key is Base64 of an X.509 (SubjectPublicKeyInfo) DER encoding.
    	byte[] buffer = Base64.decode(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        return (RSAPublicKey)keyFactory.generatePublic(keySpec);
    }

    /**
     * Get RSA PrivateKey
     * @param key 密钥字符串（经过base64编码）
     * @return RSAPrivateKey
     * @throws Exception exception
     */
    public static RSAPrivateKey getRSAPrivateKey(String key) throws Exception {
    	// The key is Base64 of a PKCS#8 DER encoding.
    	byte[] buffer = Base64.decode(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
        return (RSAPrivateKey)keyFactory.generatePrivate(keySpec);
    }

	/**
	 * sign
	 * @param params        Request Parameters
	 * @param privateKey    PrivateKey
	 * @return String
	 * @throws Exception	exception
	 */
	public static String sign(Map<String, Object> params, RSAPrivateKey privateKey) throws Exception {
		// The TreeMap copy orders names so signer and verifier build identical text; sign is
		// removed from the copy only, so the caller's map keeps it.
		Map<String, Object> map = getTreeMap(params);
		map.remove("sign");
		String plain = build(map);
		return sign(SHA256WITHRSA, plain, privateKey);
	}

    /**
	 * sign
	 * @param algorithm            algorithm | SHA256withRSA
	 * @param plain                plain text
	 * @param privateKey           PrivateKey
	 * @return String
     * @throws Exception	exception
     */
	public static String sign(String algorithm, String plain,
			RSAPrivateKey privateKey) throws Exception {

		Signature signature = Signature.getInstance(algorithm);
        signature.initSign(privateKey);
        // Both sides must use UTF-8, or non-ASCII values give different signatures.
        signature.update(plain.getBytes("UTF-8"));

        byte[] signed = signature.sign();

		return Base64.encode(signed);
	}

    /**
     * Verify Sign
     * @param params       Request parameter
     * @param sign         Sign
     * @param publicKey    PublicKey
     * @return boolean
     * @throws Exception   exception
     */
    public static boolean verify(Map<String, Object> params, String sign, RSAPublicKey publicKey) throws Exception {
		Map<String, Object> map = getTreeMap(params);
		map.remove("sign");
		String s = build(map);
    	return verify(SHA256WITHRSA, s, sign, publicKey);
	}

    /**
	 * Verify Sign
	 * @param algorithm    algorithm | SHA256withRSA
	 * @param plain        Verify plain
	 * @param sign         Verify sign
	 * @param publicKey    Verify publicKey
	 * @return boolean
     * @throws Exception   exception
     */
	public static boolean verify(String algorithm, String plain, String sign,
			RSAPublicKey publicKey) throws Exception {
		
		Signature signature = Signature.getInstance(algorithm);
		signature.initVerify(publicKey);
		signature.update(plain.getBytes("UTF-8"));
		
		// sign must be the Base64 text produced by sign().
		return signature.verify(Base64.decode(sign));
	}

    /**
     * Get Plain Text
     * @param map      map
     * @return String
     */
	public static String build(Map<String, Object> map) {
		// Entries become key=value joined by '&' in iteration order, without URL encoding; a null
		// value leaves just "key=", e.g. {a=1, b=null} gives "a=1&b=".
		try {
			
			StringBuilder buffer = new StringBuilder();
			Object value;
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				value = entry.getValue();
				buffer.append(key);
				buffer.append("=");
				if (value != null) {
					buffer.append(value.toString());
				}
				buffer.append("&");
			}
			
			if (buffer.length() > 0) {
				// Drops the trailing '&'; an empty map gives an empty string.
				buffer.deleteCharAt(buffer.length() - 1);
			}
			
			return buffer.toString();
			
		} catch (Exception e) {
			throw error(e);
		}
	}

	/**
	 * Get TreeMap and sort by the parameter name
	 * @param map	        Request Parameters
	 * @return Map
	 */
	protected static Map<String, Object> getTreeMap(Map<String, Object> map){
		TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
		// Natural String order is case-sensitive, so "Z" sorts before "a"; a null key throws here.
		treeMap.putAll(map);
		return treeMap;
	}
	
    /**
     * Unchecked exceptions pass through unchanged; checked ones are wrapped.
     */
    protected static RuntimeException error(Throwable t) {
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }
}
