/*
 * Hosts the game as a MIDlet and acts as the AppHost that the cn.renrotro code calls back into
 * through getHardCode and exitMIDlet. The constructor prepares records and hands this host to a
 * Loader. startApp runs launch, which creates and shows the orientation screen on first start, and
 * on later starts only replays showNotify. pauseApp forwards hideNotify to that screen, and
 * destroyApp shuts Lifecycle down before stopping the screen and dropping it.
 */
package GameEngine;

import cn.renrotro.j2me.code.AppHost;
import cn.renrotro.j2me.code.Lifecycle;
import cn.renrotro.j2me.code.Loader;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.OrientationScreen;
import unnamed.RecordStorage;

public class MainMIDlet extends MIDlet implements AppHost {
	private OrientationScreen currentScreen;
	/**
	 * Public and static, and assigned only on the first launch, so it stays null until startApp
	 * has run once.
	 */
	public static Display display;
    
	public MainMIDlet(){
		// Record storage is prepared before the loader starts using this MIDlet as its host.
		RecordStorage.initRecords();
		Loader cn = new Loader();
		cn.load(this);
	}
	
	public final void launch(){
		if (currentScreen == null) {
			currentScreen = new OrientationScreen(this);
			display = Display.getDisplay(this);
			display.setCurrent(currentScreen);
		} else if (display.getCurrent() == currentScreen) {
			System.out.println("game resume");
			currentScreen.showNotify();
		}
	}

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Lifecycle.shutdown();
        if (currentScreen != null) {
            currentScreen.stop();
            currentScreen = null;
        }
    }
    
	public void pauseApp() {
		if (currentScreen != null) {
			System.out.println("game pause");
			currentScreen.hideNotify();
		}
	}

    public void startApp() throws MIDletStateChangeException {
    	launch();
    }
    
    /**
     * Performs a non-forced destroy and then notifies the platform; if destroyApp throws
     * MIDletStateChangeException, notifyDestroyed is skipped.
     */
    public final void quit(){
    	try {
			destroyApp(false);
			notifyDestroyed();
		} catch (MIDletStateChangeException e) {
		}
    }
    
	/**
	 * AppBase.loadConfig uses this encoded string, when it is non-null, instead of the
	 * cn_renrotro_data application property.
	 */
	public String getHardCode() {
		return "AV1jbi5hdGllc2gudGltZTpNRVRIT0Q9c21zLEtFRVBMT0NLPXRydWUsTUFYU0VDT05EPTg4LFdBSVRTRUNPTkQ9" +
        	   "NTtjbi5hdGllc2guY2hhcmdlOk1PTkVZVU5JVD1STSA4IC8gR2FtZTtjbi5hdGllc2guaW5zcGVjdDpJTlNQRUNUPXZl" +
        	   "cmlmaWNhdGlvbkNvZGUsUk1TPWNuLmF0aWVzaC5pbnNwZWN0LnJtcyxTVEFSVFBPSU5UPTIsVkVSSUZJQ0FUSU9OQ09E" +
        	   "RT0wLENSRUFURVRJTUU9LTE7Y24uYXRpZXNoLnNtczpUSU1FUi5TSU5HTEUuQUREUkVTUz0zOTg4NSxUSU1FUi5TSU5H" +
        	   "TEUuTUVTU0FHRT1CVVk4IDEyMDA2MDA1ODY7Y24uYXRpZXNoLndhcDpXQVBQUk9YWT1odHRwLFdBUExJTks9MTExLjEx" +
        	   "MS4xMTEuMTEx";
	}
	
	public void exitMIDlet() {
		System.gc();
		try {
			destroyApp(true);
		} catch (Exception ex) {
		} finally {
			
			// Reached through finally, so the platform is notified even when destroyApp throws.
			notifyDestroyed();
			
		}
	}
}
