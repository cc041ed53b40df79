/*
 * Chains command handling. Every command goes first to the owning screen, then to the listener
 * passed in at construction.
 */
package cn.renrotro.j2me.code;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

class ScreenCommandListener implements CommandListener {
	private final AppBase owner;
	private final CommandListener next;

	ScreenCommandListener(AppBase owner, CommandListener next) {
		this.owner = owner;
		this.next = next;
	}

	public void commandAction(Command command, Displayable displayable) {
		owner.onCommand(command, displayable);
		// A null next leaves the owner as the only handler.
		if (next != null) {
			next.commandAction(command, displayable);
		}
	}
}
