/*
 * Item command listener for the main screen's link: any command on the item ends the MIDlet
 * through the owner's host, if it has one.
 */
package cn.renrotro.j2me.code;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

class LinkCommandListener implements ItemCommandListener {
	private final MainScreen owner;

	LinkCommandListener(MainScreen owner) {
		this.owner = owner;
	}

	public void commandAction(Command command, Item item) {
		MIDlet midlet = (MIDlet) MainScreen.hostOf(owner);
		if (midlet != null) {
			midlet.notifyDestroyed();
			midlet = null;
		}
	}
}
