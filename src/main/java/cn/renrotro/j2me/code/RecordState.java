/*
 * Stores a small check record as record 1 of the store named by RMS. The record holds points,
 * verification code and creation time, plus a wrapper key name and time when a MIDlet is given.
 * createState chooses the subclass from a type name, then either seeds an empty store from
 * configuration or loads the existing record. Subclasses implement check over these values.
 * Encoding goes through RecordEncoder and RecordDecoder, and save overwrites record 1 in place.
 */
package cn.renrotro.j2me.code;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class RecordState {
	/**
	 * These defaults are used when no MIDlet or wrapperKey is supplied.
	 */
	protected String keyName = "R_T";
	protected long keyTime = -1L;
	private int startPoint;
	private int verificationCode;
	private long createTime;
	private String recordStoreName;
	private javax.microedition.midlet.MIDlet midlet;

	public RecordState() {
	}
	
	protected void initRecord(RecordStore rs, MIDlet midlet) {
		this.midlet = midlet;
		startPoint = Integer.parseInt(ResourceManager.getProperty("STARTPOINT"));
		verificationCode = Integer.parseInt(ResourceManager.getProperty("VERIFICATIONCODE"));
		createTime = Long.parseLong(ResourceManager.getProperty("CREATETIME"));
		// A configured CREATETIME of -1 means the current time.
		createTime = createTime == -1L? System.currentTimeMillis() : createTime;
		if (midlet != null) {
			// Without a wrapperKey property, createTime becomes -1, replacing the value above.
			// Otherwise the key splits on '_' into a name and a numeric time, so abc_100 gives abc
			// and 100. A key without that numeric part throws before any record is written.
			if (midlet.getAppProperty("wrapperKey") == null || midlet.getAppProperty("wrapperKey").equals("")) {
				createTime = -1;
			} else {
				String wrapperKey = midlet.getAppProperty("wrapperKey");
				this.keyName = StringUtil.split(wrapperKey, "_")[0];
				this.keyTime = Long.parseLong(StringUtil.split(wrapperKey, "_")[1]);
			}
		}
		byte data[] = serialize();
		try {
			// On an empty store this creates record 1, the id that loadRecord and save use.
			rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	protected void loadRecord(RecordStore rs, MIDlet midlet) {
		String keyName_hard = "R_define";
		long keyTime_hard = -1L;
		this.midlet = midlet;
		if (midlet != null) {
			if (midlet.getAppProperty("wrapperKey") == null || midlet.getAppProperty("wrapperKey").equals("")) {
				// This 0 is replaced when the record's createTime is read below.
				createTime = 0;
			} else {
				String wrapperKey = midlet.getAppProperty("wrapperKey");
				keyName_hard = StringUtil.split(wrapperKey, "_")[0];
				keyTime_hard = Long.parseLong(StringUtil.split(wrapperKey, "_")[1]);
			}
		}
		RecordDecoder decoder = new RecordDecoder();
		try {
			// Fields are read in the order serialize writes them. The key name and time are read
			// only when a MIDlet is given; if the record lacks them, the read fails into the catch
			// below, keeping the values already read.
			DataInputStream in = decoder.decode(rs.getRecord(1));
			startPoint = in.readInt();
			verificationCode = in.readInt();
			createTime = in.readLong();
			if (midlet != null) {
				keyName = in.readUTF();
				keyTime = in.readLong();
				// A newer wrapper key restarts the creation time
				if (keyName_hard.equals(keyName) && keyTime_hard > keyTime) {
					// For example, a stored key time of 100 and a wrapper time of 200 under the
					// same name restart createTime at now and keep 200.
					createTime = System.currentTimeMillis();
					keyTime = keyTime_hard;
				}
				in.close();
				// The record is written back only when a MIDlet is present, so any key update is
				// saved.
				save();
			}
			System.out.println("load point:" + startPoint);
			System.out.println("load verificationCode:" + verificationCode);
			System.out.println("load createTime:" + StringUtil.formatDate(new Date(createTime)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	private byte[] serialize() {
		RecordEncoder encoder = new RecordEncoder();
		byte rv[] = null;
		try {
			DataOutputStream out = encoder.open();
			out.writeInt(startPoint);
			out.writeInt(verificationCode);
			out.writeLong(createTime);
			if (midlet != null) {
				out.writeUTF(keyName);
				out.writeLong(keyTime);
			}
			// The bytes are taken before the stream closes; on an exception rv stays null.
			rv = encoder.toByteArray();
			out.close();
			encoder.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}
	
	public void save() {
		// Each save reopens the store by name and closes it after overwriting record 1.
		RecordStore rs = RecordStoreFactory.open(getRecordStoreName());
		byte[] data = serialize();
		try {
			rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static RecordState createState(String type, javax.microedition.midlet.MIDlet midlet) {
		RecordState state = null;
		// Types are matched case-insensitively; any other type leaves state null, so the next line
		// throws NullPointerException.
		if (type.toUpperCase().equals("POINT"))
			state = new PointState();
		if (type.toUpperCase().equals("VERIFICATIONCODE"))
			state = new VerificationCodeState();
		if (type.toUpperCase().equals("DATETIME"))
			state = new ExpirationState();
		state.setRecordStoreName(ResourceManager.getProperty("RMS"));
		RecordStore rs = RecordStoreFactory.open(state.getRecordStoreName());
		try {
			// A next record id of 1 means the store has never held a record, so it is seeded;
			// otherwise record 1 is loaded.
			if (rs.getNextRecordID() == 1)
				state.initRecord(rs, midlet);
			else
				state.loadRecord(rs, midlet);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	public abstract boolean check();

	public String getRecordStoreName() {
		return recordStoreName;
	}

	public void setRecordStoreName(String recordStoreName) {
		this.recordStoreName = recordStoreName;
	}

	public int getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(int startPoint) {
		this.startPoint = startPoint;
	}

	public int getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(int verificationCode) {
		this.verificationCode = verificationCode;
	}

	public long getCreateTime() {
		return createTime;
	}
}
