/*
 * Gives access to the MIDlet's Display; ScreenCallbacks extends it.
 */
package cn.renrotro.j2me.code;

import javax.microedition.lcdui.Display;

interface DisplayHost {
	Display getDisplay();
}
