/*
 * Keeps a table from names to Displayables over one Display. init takes the display from a host
 * and registers the current screen under @referer. After that, subclasses switch among registered
 * screens or show alerts that return to one. The manager's name prefixes keys for ResourceManager
 * lookups.
 */
package cn.renrotro.j2me.code;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public abstract class ScreenManager {
	private Hashtable screens = new Hashtable();
	private String name = "";
	private Display display = null;
	
	protected void init(DisplayHost host) {
		display = host.getDisplay();
		// init must run before switchTo or showAlert, which both use this display.
		register("@referer", display.getCurrent());
	}
	
	protected void switchTo(String name) {
		// An unregistered name yields null from the table, which is passed straight to setCurrent.
		getDisplay().setCurrent((Displayable)screens.get(name));
	}
	
	protected void showAlert(String name, Alert alert) {
		// When the alert is dismissed, the display moves to the named screen.
		getDisplay().setCurrent(alert, (Displayable)screens.get(name));
    }
	
	protected boolean hasScreen(String name) {
		if (screens.containsKey(name)) {
			return true;
		}
		return false;
	}
	
	public void register(String name, Displayable screen){
		screens.put(name, screen);
	}
	
	protected Display getDisplay() {
		return display;
	}
	
	public String getName() {
		return name;
	}
	
	protected void setName(String name) {
		this.name = name;
	}
	
	protected String getLocalized(String key) {
		// Name Reg with key .Title looks up Reg.Title, while getLocalizedUpper looks up REG.Title.
		return ResourceManager.getProperty(getName() + key);
	}
	
	protected String getLocalizedUpper(String key) {
		return ResourceManager.getProperty(getName().toUpperCase() + key);
	}
}
