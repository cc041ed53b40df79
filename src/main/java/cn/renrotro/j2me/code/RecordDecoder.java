/*
 * Wraps a record's bytes in a DataInputStream so fields can be read back in order.
 */
package cn.renrotro.j2me.code;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

class RecordDecoder {
	DataInputStream decode(byte[] record) {
		return new DataInputStream(new ByteArrayInputStream(record));
	}
}
