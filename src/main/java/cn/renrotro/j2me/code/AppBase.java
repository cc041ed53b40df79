/*
 * Base for the wrapper's screens. start stores the host, then loads configuration and builds the
 * screen, and attaches to Lifecycle only if both succeed. Configuration is the host's hard-coded
 * string or the cn_renrotro_data property, Base64-decoded into ResourceManager. Display and
 * property access go through the host cast to MIDlet, and subclasses set and clear a started flag.
 */
package cn.renrotro.j2me.code;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public abstract class AppBase implements DisplayHost, Navigable, Pausable {
	Lifecycle statePanel = null;
	private Display display = null;
	private AppHost midlet = null;
	private boolean started = false;

	public abstract Displayable buildScreen();

	protected abstract void onCommand(Command command, Displayable displayable);

	protected abstract void initScreen();

	public abstract void show();

	private void loadConfig() {
		// The host's hard-coded string wins whenever it is non-null; otherwise the application
		// property is decoded.
		String hd = midlet.getHardCode() == null ? getProperty("cn_renrotro_data") : midlet.getHardCode();
		ResourceManager.getInstance().loadConfig(Base64Decoder.decode(hd));
		// setProperty writes to the override table, so MIDlet-Name is reachable only through
		// {@MIDlet-Name} references and not through getProperty.
		ResourceManager.setProperty("MIDlet-Name", getProperty("MIDlet-Name"));
	}

	public final void start(AppHost midlet) {
		// The host must be stored first because loadConfig and initScreen reach it through
		// getMidlet. Any exception during setup exits the app and skips Lifecycle.attach.
		this.midlet = midlet;
		try {
			loadConfig();
			initScreen();
		} catch (Exception e) {
			exitApp();
			return;
		}
		Lifecycle.attach(this);
	}
	
	public final Display getDisplay() {
		if (display == null) {
			// Created lazily and cached; the cast requires the host to be a MIDlet.
			display = Display.getDisplay((MIDlet) getMidlet());
		}
		return display;
	}

	public final String getProperty(String key) {
		return ((MIDlet) getMidlet()).getAppProperty(key);
	}

	protected AppHost getMidlet() {
		return midlet;
	}

	protected final void exitApp() {
		// Lifecycle is shut down before the host is asked to exit.
		Lifecycle.shutdown();
		getMidlet().exitMIDlet();
	}

	public final boolean isStarted() {
		return started;
	}

	public final void markStopped() {
		started = false;
	}

	public final void markStarted() {
		started = true;
	}

	protected final void attachListener(Displayable displayable) {
		displayable.setCommandListener(new ScreenCommandListener(this, null));
	}

	public final String getLocalizedText(String key) {
		return Localizer.lookup(this, key);
	}

	public final String getLocalizedTextAlt(String key) {
		return Localizer.lookupAlt(this, key);
	}
}
