package screens;

import harness.Phone;

/** A player's moves through the screens, and the current screen read back. */
final class Play {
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

	/** Presses the keys one by one, each once the menu items have slid in. */
	static void keys(Phone p, int... codes) {
		for (int k : codes) {
			Phone.sleep(60);
			p.waitFor("menu items", 10000, () -> (Boolean) p.get("unnamed.MenuScreen", "itemsReady"));
			p.press(k);
		}
	}

	/** Starts the MIDlet and answers the sound question (sound off keeps the headless MIDI out of the loop). */
	static Phone boot(boolean sound) {
		Phone p = Phone.start();
		p.waitFor("sound question", 20000, () -> num(p.get("unnamed.SplashScreen", "state")) == 2);
		p.press(sound ? Phone.SOFT_LEFT : Phone.SOFT_RIGHT);
		until(p, "TitleScreen 1");
		return p;
	}

	/** From the title: game menu, story, "continue" (a fresh install has a save at stage 1-1), map, play. */
	static void toStage(Phone p) {
		keys(p, Phone.FIRE, Phone.FIRE);
		until(p, "EndingScreen 10");
		keys(p, Phone.FIRE);
		until(p, "EndingScreen 11");
		p.press(Phone.FIRE);
		until(p, "EndingScreen 2");
	}
}
