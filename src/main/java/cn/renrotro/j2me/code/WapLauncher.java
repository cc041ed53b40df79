package cn.renrotro.j2me.code;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

// Buys through the WAP page: shows the link, and ExitCommandListener leaves for it
class WapLauncher {
	Command exitCommand = null;
	AppHost host = null;

	void launch(AppHost host) {
		this.host = host;
		exitCommand = new Command(ResourceManager.getProperty("Base.Command.Wap.Label"), Command.OK, 0);
		Form form = new Form(ResourceManager.getProperty("Base.Form.Wap.Title"));
		form.append(ResourceManager.getProperty("WAPPROXY") + "://" + ResourceManager.getProperty("WAPLINK"));
		form.addCommand(exitCommand);
		form.setCommandListener(new ExitCommandListener(this));
		// host must be a MIDlet, or this cast throws ClassCastException.
		Display.getDisplay((MIDlet) host).setCurrent(form);
	}
}
