/*
 * Collects fields in memory. Write them through the stream from open(), then take the bytes with
 * toByteArray. Each open() wraps the same buffer.
 */
package cn.renrotro.j2me.code;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RecordEncoder {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	DataOutputStream open() {
		return new DataOutputStream(bytes);
	}

	byte[] toByteArray() {
		return bytes.toByteArray();
	}

	void finish() throws IOException {
		// Closing a ByteArrayOutputStream has no effect, so the bytes stay readable afterwards.
		bytes.close();
	}
}
