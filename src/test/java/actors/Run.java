package actors;

import harness.Phone;

/** A player's way into a stage, and the stage's state read back. */
final class Run {
	static int num(Object o) {
		// Reflected fields come back boxed, so any Number type is accepted.
		return ((Number) o).intValue();
	}

	/** Boots with sound off, and goes title -> game menu -> story. */
	static Phone boot() {
		Phone p = Phone.boot();
		p.menuKeys(Phone.FIRE, Phone.FIRE);
		p.until("EndingScreen 10", 20000);
		return p;
	}

	static Phone stage(int chapter, int entry) {
		return stage(chapter, entry, -1);
	}

	/** Story, "continue", the map with the cursor on stage (chapter, entry), play; the cone turned to aim (if
	 * not -1) while the player walks in; waits until he stands. */
	static Phone stage(int chapter, int entry, int aim) {
		Phone p = boot();
		p.menuKeys(Phone.FIRE);
		p.until("EndingScreen 11", 20000);
		// The map cursor is set directly instead of being moved with keys.
		p.set("unnamed.StageManager", "mapRow", (byte) chapter);
		p.set("unnamed.StageManager", "mapCol", (byte) entry);
		p.hold(Phone.FIRE, 220);
		// Any of screens 2, 5 or 6 means loading is over.
		p.waitFor("loaded", 30000, () -> p.at().matches("EndingScreen [256]"));
		// The aim is set during the intro walk, before the player stands.
		if (aim >= 0) Phone.set(player(p), "aimStart", aim);
		p.until("EndingScreen 2", 20000);
		// An actionState of 0 means the player stands.
		p.waitFor("intro walk", 10000, () -> num(get(p, "actionState")) == 0);
		return p;
	}

	static Object player(Phone p) {
		return p.get("unnamed.GameObject", "player");
	}

	/** A field of the player. */
	static Object get(Phone p, String field) {
		return Phone.get(player(p), field);
	}

	static int px(Object o) {
		// Positions are in 1/64 px; >> 6 gives whole pixels, rounding down.
		return num(Phone.get(o, "x")) >> 6;
	}

	static int py(Object o) {
		return num(Phone.get(o, "y")) >> 6;
	}

	/** The first object of the stage of this class. */
	static Object find(Phone p, String simpleName) {
		// toArray copies the list, so changes made during the loop do not disturb it.
		for (Object o : ((java.util.Vector<?>) p.get("unnamed.GameObject", "activeObjects")).toArray()) {
			if (o.getClass().getSimpleName().equals(simpleName)) return o;
		}
		// Returns null when no object of that class exists.
		return null;
	}

	/** Freezes the stage under the pause menu (the game loop then leaves the objects alone). */
	static void freeze(Phone p) {
		p.hold(Phone.SOFT_RIGHT, 220);
		// Screen 3 is the pause menu.
		p.until("EndingScreen 3", 5000);
	}

	static void resume(Phone p) {
		p.menuKeys(Phone.FIRE);
		p.until("EndingScreen 2", 5000);
	}

	/** How many pixels of the screen have this colour. */
	static int count(Phone p, int argb) {
		int n = 0;
		// The comparison is an exact ARGB match, alpha included.
		for (int c : p.screen()) if (c == argb) n++;
		return n;
	}

	static boolean removed(Object o) {
		return (Boolean) Phone.get(o, "removed");
	}
}
