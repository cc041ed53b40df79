package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Persistent game data kept in the HOD_RECORD record store.
 */
public final class RecordStorage {

  private static RecordStore s;

  /**
   * Writes the marker store and resets record 5. If HOD_RECORD does not exist
   * yet, it is created with empty records and default values.
   */
  public static void initRecords() {
    try {
      s = RecordStore.openRecordStore("cn.renrotro.inspect.rms", true);
      byte[] b = new byte[16];
      {
        b[3] = 2;
        b[7] = 1;
        b[10] = 1;
        b[11] = (byte) 158;
        b[12] = (byte) 134;
        b[13] = (byte) 19;
        b[14] = (byte) 105;
        b[15] = (byte) 170;
      }
      s.addRecord(b, 0, b.length);
      s.closeRecordStore();
      s = null;
      // Opened without create, so a missing HOD_RECORD throws RecordStoreNotFoundException and the
      // catch below builds it.
      s = RecordStore.openRecordStore("HOD_RECORD", false);
      {
        b = new byte[6];
        b[3] = 15;
        b[4] = (byte) 66;
        b[5] = 64;
      }
      // setRecord only replaces an existing record 5 and throws if it is absent. That failure is
      // only printed.
      s.setRecord(5, b, 0, b.length);
      s.closeRecordStore();
      s = null;
    } catch (RecordStoreNotFoundException e) {
      try {
        s = RecordStore.openRecordStore("HOD_RECORD", true);
        {
          byte[] b = new byte[0];
          // A new store numbers records from 1, so these seven empty records take ids 1 to 7 and
          // the setRecord calls on 2 and 5 find them.
          for (int i = 0; i < 7; ++i) {
            s.addRecord(b, 0, b.length);
          }
        }
        // Default contents of record 2, which loadRecord(1) returns.
        byte[] blank = new byte[20];
        blank[0] = 0x00;
        blank[1] = 0x00;
        blank[2] = 0x00;
        blank[3] = 0x00;
        blank[4] = 0x00;
        blank[5] = 0x00;
        blank[6] = 0x00;
        blank[7] = 0x00;
        blank[8] = 0x00;
        blank[9] = (byte) 0xFF;
        blank[10] = (byte) 0xFF;
        blank[11] = 0x00;
        blank[12] = (byte) 0xC8;
        blank[13] = 0x00;
        blank[14] = 0x1E;
        blank[15] = 0x00;
        blank[16] = 0x64;
        blank[17] = 0x00;
        blank[18] = 0x14;
        blank[19] = 0x00;
        s.setRecord(2, blank, 0, blank.length);
        {
          byte[] b = new byte[6];
          b[3] = 15;
          b[4] = (byte) 66;
          b[5] = 64;
          // Same bytes as the record 5 written when the store already exists.
          s.setRecord(5, b, 0, b.length);
        }
        s.closeRecordStore();
        s = null;
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return;
  }

  /**
   * Writes the bytes to record iIndex + 1 of HOD_RECORD.
   */
  public static void saveRecord(byte iIndex, byte[] oByteOutput) {
    if (oByteOutput == null) {
      return;
    }
    try {
      s = RecordStore.openRecordStore("HOD_RECORD", false);
      // Record ids start at 1, so index 0 is record 1. An index past the seven created records
      // fails and is only printed.
      s.setRecord(iIndex + 1, oByteOutput, 0, oByteOutput.length);
      s.closeRecordStore();
      s = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return;
  }

  /**
   * Reads record iIndex + 1 of HOD_RECORD, or null if that fails.
   */
  public static byte[] loadRecord(byte iIndex) {
    byte[] b = null;
    try {
      s = RecordStore.openRecordStore("HOD_RECORD", false);
      // Any failure, including a missing store or record, gives null rather than an exception.
      b = s.getRecord(iIndex + 1);
      s.closeRecordStore();
      s = null;
    } catch (Exception e) {
      b = null;
    }
    return b;
  }

  /**
   * Reads a record as a stream, or null if it cannot be read.
   */
  public static ByteArrayInputStream loadRecordStream(byte iIndex) {
    byte[] b = null;
    if ((b = loadRecord(iIndex)) == null) {
      return null;
    }
    return new ByteArrayInputStream(b);
  }

  /**
   * Writes the contents of the stream to a record.
   */
  public static void saveRecordStream(byte iIndex, ByteArrayOutputStream oByteOutput) {
    if (oByteOutput == null) {
      return;
    }
    saveRecord(iIndex, oByteOutput.toByteArray());
  }
}
