package cn.renrotro.j2me.code;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

class ExitCommandListener implements CommandListener {
	private final WapLauncher owner;

	ExitCommandListener(WapLauncher owner) {
		this.owner = owner;
	}

	/**
	 * Every command exits the host; only the exit command logs the proxy link first. The host is
	 * then cleared.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == owner.exitCommand) {
			String wap_proxy = ResourceManager.getProperty("WAPPROXY");
			String wap_link = ResourceManager.getProperty("WAPLINK");
			String link = wap_proxy + "://" + wap_link;
			System.out.println(link);
		}
		owner.host.exitMIDlet();
		((MIDlet) owner.host).notifyDestroyed();
		owner.host = null;
	}
}
