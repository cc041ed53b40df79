package cn.renrotro.j2me.code;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// The trial: counts the seconds the game is on screen, then shows the registration screen in its place
// until a purchase marks the screen started
public final class Lifecycle implements Runnable {
	// Time granted by a check (ExpirationState); attach takes it over, else the trial gets MAXSECOND
	static long remainingSeconds = -1;
	private static Lifecycle current = null;
	private final AppBase screen;
	private long left;

	private Lifecycle(AppBase screen, long left) {
		this.screen = screen;
		this.left = left;
	}

	static void attach(AppBase screen) {
		long left = remainingSeconds;
		remainingSeconds = -1;
		if (left < 0) {
			if (screen.isStarted()) {
				return;
			}
			left = Long.parseLong(ResourceManager.getProperty("MAXSECOND"));
		}
		current = new Lifecycle(screen, left);
		screen.getDisplay(); // made here, so that the thread and startApp do not both make one (MicroEmulator)
		new Thread(current).start();
	}

	public static void shutdown() {
		current = null;
	}

	public void run() {
		Displayable game = null;
		while (current == this) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			Display display = screen.getDisplay();
			if (game != null && screen.isStarted()) {
				display.setCurrent(game);
				return;
			}
			// Once locked, the game coming on screen again (an AMS resume) is covered again
			Displayable d = display.getCurrent();
			if (d instanceof Canvas && d.isShown() && (game != null || --left <= 0)) {
				game = d;
				screen.markStopped();
				screen.show();
			}
		}
	}
}
