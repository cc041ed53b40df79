/*
 * Turns Base64 text back into a string. Each character adds six bits to an accumulator, and each
 * full byte is written out. The collected bytes are then read as one writeUTF record: a two-byte
 * length followed by modified UTF-8.
 */
package cn.renrotro.j2me.code;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

final class Base64Decoder {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	// Base64 text of a DataOutputStream.writeUTF string (2-byte length first)
	static String decode(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int bits = 0, n = 0;
		for (int i = 0; i < text.length(); i++) {
			int v = ALPHABET.indexOf(text.charAt(i));
			// Characters outside the alphabet, such as '=' padding or line breaks, are skipped.
			if (v < 0) {
				continue;
			}
			bits = bits << 6 | v;
			n += 6;
			if (n >= 8) {
				n -= 8;
				// write keeps only the low 8 bits, so older bits need no masking; for "QQ",
				// bits=1040 and n=12, then n=4 and 1040>>4=0x41 is written.
				bytes.write(bits >> n);
			}
		}
		try {
			return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())).readUTF();
		} catch (IOException e) {
			// Null when the bytes are shorter than the length prefix claims or are not valid
			// modified UTF-8.
			return null;
		}
	}
}
