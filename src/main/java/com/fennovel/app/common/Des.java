/*
 * Builds one DES encrypt cipher from the key's UTF-8 bytes, of which DESKeySpec needs at least 8
 * and uses the first 8; every encrypt call reuses that Cipher, so one instance is not for
 * concurrent threads.
 */
package com.fennovel.app.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES加密，结果为一行Base64 */
public class Des {
	private Cipher mEncrypt;

	public Des(String key) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
		mEncrypt = Cipher.getInstance("DES/ECB/PKCS5Padding");
		mEncrypt.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
	}

	public String encrypt(String plain) throws Exception {
		return Base64.encodeToString(mEncrypt.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
