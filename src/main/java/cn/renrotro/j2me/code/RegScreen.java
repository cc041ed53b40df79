/*
 * Registration screen on top of the checked main screen. It adds a command whose label and
 * priority come from the alternate localized text. On that command it sends through SmsSender,
 * launches WapLauncher or exits, depending on METHOD. show displays the form only while the screen
 * is not marked started. waitAndExit sleeps for WAITSECOND seconds, then either exits or keeps the
 * saved state marked started, depending on KEEPLOCK.
 */
package cn.renrotro.j2me.code;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class RegScreen extends CheckScreen implements ScreenCallbacks {
	protected Command regCommand = null;

	protected void initScreen() {
		super.initScreen();
		regCommand = new Command(getLocalizedTextAlt("Base.Command.Single.Label"), 
							     Command.ITEM,
							     Integer.parseInt(getLocalizedTextAlt("Base.Command.Single.Priority")));
		buildScreen().addCommand(regCommand);
	}

	protected void onCommand(Command command, Displayable displayable) {
		// MainScreen handles the exit command first.
		super.onCommand(command, displayable);
		if (command == regCommand) {
			if (getLocalizedText("METHOD").equals("sms"))
				new SmsSender().send(this);
			else if (getLocalizedText("METHOD").equals("wap"))
				new WapLauncher().launch(getMidlet());
			else
				exitApp();
		}
	}

	public String getScreenName() {
		return "Reg";
	}

	public void show() {
		if (!isStarted()) {
			super.show();
		}
	}

	public void waitAndExit(ScreenManager sm) {
		// autoExit is true only when KEEPLOCK is "false", ignoring case.
		boolean autoExit = getLocalizedText("KEEPLOCK").toLowerCase().equals(
				"false");
		if (!autoExit) {
			// State is saved before the wait and the started flag set only after it; a WAITSECOND
			// of 5 sleeps 5000 ms.
			saveState();
		}
		try {
			Thread.sleep(Integer.parseInt(getLocalizedText("WAITSECOND")) * 1000);
		} catch (InterruptedException ie) {
		}
		if (!autoExit) {
			markStarted();
		}
		if (autoExit) {
			exitApp();
		}
	}

	public void onEnter(ScreenManager sm) {
	}

	public void onLeave(ScreenManager sm) {
	}
}
