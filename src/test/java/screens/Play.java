package screens;

import harness.Phone;

/** A player's moves through the screens, and the current screen read back. */
final class Play {
	static Object cur(Phone p) {
		return p.get("unnamed.MenuScreen", "current");
	}

	static int num(Object o) {
		return ((Number) o).intValue();
	}

	static void until(Phone p, String where) {
		p.until(where, 20000);
	}

	static void ready(Phone p) {
		// The same 60 ms pause and itemsReady wait that menuKeys does before each key, without
		// pressing anything.
		Phone.sleep(60);
		p.waitFor("menu items", 10000, () -> (Boolean) p.get("unnamed.MenuScreen", "itemsReady"));
	}

	/** The title menu, sound off, with its items in. */
	static Phone boot() {
		Phone p = Phone.boot();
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
		// actionState 0 is reached once the first step of the route is taken; keys pressed earlier
		// are not acted on.
		p.waitFor("player", 10000, () -> num(Phone.get(p.get("unnamed.GameObject", "player"), "actionState")) == 0);
	}
}
