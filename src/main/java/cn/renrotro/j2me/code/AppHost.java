/*
 * What the host MIDlet offers; WapLauncher casts it to MIDlet to get its Display.
 */
package cn.renrotro.j2me.code;

public interface AppHost {
	String getHardCode();

	void exitMIDlet();
}
