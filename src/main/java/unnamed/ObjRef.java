package unnamed;

import java.io.DataInputStream;

/**
 * reference to another object.
 * 
 * 
 */
public abstract class ObjRef {
	/**
	 * object index.
	 */
	public byte index;
	/**
	 * referenced object, or null when it does not exist.
	 */
	public GameObject current = null;
	
	/**
	 * make a reference to a branching.
	 * 
	 * @param dis data stream
	 */
	public ObjRef(DataInputStream dis){
		// If the read fails, index stays 0.
		try {
			this.index = dis.readByte();
		} catch (Exception e) {
		}
	}
	
	public final void resolve() {
		// index is a signed byte, so only objects 0..127 can be referenced. A negative index
		// counts as missing.
		if (index >= 0 && index < AudioController.objects.size()) {
			this.current = (GameObject)AudioController.objects.elementAt(index);
			if (current == null) {
				
				System.out.println ( "Kh\u00f4ng "+index+"obj is not found");
				
				// A null element in the list is treated like an index out of range. onResolved
				// runs only for a non-null object.
				this.onMissing();
			} else this.onResolved();
		} else {
			this.current = null;

			System.out.println ( "Kh\u00f4ng "+index+"obj is not found");
			this.onMissing();
		}
	}
	/**
	 * on branch is established.
	 * 
	 */
	public abstract void onResolved();
	/**
	 * object is ready for interaction.
	 * 
	 * @return ready state
	 */
	public abstract boolean isReady();

	/**
	 * when referenced object cannot be found.
	 * 
	 */
	public void onMissing() {
	}
}
