/*
 * Opens a record store by name and creates it if it is absent. On a RecordStoreException it prints
 * the trace and returns null, so callers must handle null.
 */
package cn.renrotro.j2me.code;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordStoreFactory {
	static RecordStore open(String name) {
		try {
			return RecordStore.openRecordStore(name, true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return null;
		}
	}
}
