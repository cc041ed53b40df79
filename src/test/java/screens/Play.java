package screens;

import harness.Phone;

/** A player's moves through the screens, and the current screen read back. */
final class Play {
	private static final java.util.List<Phone> started = new java.util.ArrayList<>();

	static Phone start() {
		Phone p = Phone.start();
		started.add(p);
		return p;
	}

	/**
	 * Ends the game loops through the game's own exit (GameLoopCanvas.stop, then MainMIDlet.quit): a MIDlet left
	 * running keeps its loop after the next start and spins in repaintAndWait, starving the next one.
	 */
	static void endAll() {
		for (Phone p : started) {
			Object canvas = Phone.get(p.midlet, "currentScreen");
			if (canvas != null) Phone.call(canvas, "stop");
			p.waitFor("the end", 10000, p::destroyed); // an old MIDlet ending later would end the next one
		}
		started.clear();
	}

	static Object cur(Phone p) {
		return p.get("unnamed.MenuScreen", "current");
	}

	/** "TitleScreen 1": the current screen class and its state. */
	static String at(Phone p) {
		Object c = cur(p);
		return c == null ? "none" : c.getClass().getSimpleName() + " " + Phone.get(c, "state");
	}

	static int num(Object o) {
		return ((Number) o).intValue();
	}

	static void until(Phone p, String where) {
		p.waitFor(where + " (at " + at(p) + ")", 20000, () -> at(p).equals(where));
	}

	static void ready(Phone p) {
		Phone.sleep(60);
		p.waitFor("menu items", 10000, () -> (Boolean) p.get("unnamed.MenuScreen", "itemsReady"));
	}

	/** Starts the MIDlet and answers the sound question (sound off keeps the headless MIDI out of the loop). */
	static Phone boot(boolean sound) {
		Phone p = start();
		p.waitFor("sound question", 20000, () -> num(p.get("unnamed.SplashScreen", "state")) == 2);
		p.press(sound ? Phone.SOFT_LEFT : Phone.SOFT_RIGHT);
		until(p, "TitleScreen 1");
		ready(p);
		return p;
	}

	/** From the title: game menu, story, "continue" (a fresh install has a save at stage 1-1), map, play. */
	static void toStage(Phone p) {
		p.menuKeys(Phone.FIRE, Phone.FIRE);
		until(p, "EndingScreen 10");
		p.menuKeys(Phone.FIRE);
		until(p, "EndingScreen 11");
		p.press(Phone.FIRE);
		until(p, "EndingScreen 2");
		playing(p);
	}

	/** Waits until the player has taken the first step of his route (keys act from then on). */
	static void playing(Phone p) {
		p.waitFor("player", 10000, () -> num(Phone.get(p.get("unnamed.GameObject", "player"), "actionState")) == 0);
	}
}
