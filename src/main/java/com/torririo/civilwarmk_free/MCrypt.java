package com.torririo.civilwarmk_free;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text for the game server's PHP mcrypt: AES-128 (Rijndael-128) in CBC mode, with the
 * text zero-padded to whole 16-byte blocks as mcrypt pads it.
 */
public class MCrypt {
	static final String IV = "cwarex_and_iv_16";
	static final String SECRET_KEY = "cwarex_and_key16";

	public byte[] encrypt(String text) throws Exception {
		byte[] data = text.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
