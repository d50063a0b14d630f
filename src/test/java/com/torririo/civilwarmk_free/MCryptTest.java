/*
 * Round-trips texts through encrypt, bytesToHex and decrypt, checking that the hex is lower case
 * and made of whole blocks.
 */
package com.torririo.civilwarmk_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class MCryptTest {

	/** What the game server's PHP mcrypt does with the hex: AES-128-CBC, zero padding dropped. */
	static String decrypt(String hex) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MCrypt.SECRET_KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(MCrypt.IV.getBytes("UTF-8")));
		// Stripping trailing NUL characters undoes the zero padding that encrypt adds to fill the
		// last block.
		return new String(cipher.doFinal(data), "UTF-8").replaceAll("\0+$", "");
	}

	@Test
	public void hexDecryptsBackToTheTextInWholeBlocks() throws Exception {
		for (String text : new String[] { "device::model", "exactly16bytes!!", "한국어 text" }) {
			String hex = MCrypt.bytesToHex(new MCrypt().encrypt(text));
			assertTrue(hex, hex.matches("([0-9a-f]{32})+"));
			// Each 16-byte block gives 32 hex digits. For example, the 16-byte text gives
			// (16+15)/16 = 1 block and 32 digits, with no extra padding block; 17 bytes would give
			// 64 digits.
			assertEquals((text.getBytes("UTF-8").length + 15) / 16 * 32, hex.length());
			assertEquals(text, decrypt(hex));
		}
	}
}
