package stages;

import static org.junit.Assert.assertTrue;

import harness.Phone;

/** The way to the stages (as actors.Run, screens.Play), and the menus and stores read back. */
final class Go {
	static final String SM = "unnamed.StageManager";

	static int num(Object o) {
		return ((Number) o).intValue();
	}

	static void until(Phone p, String where) {
		p.until(where, 30000);
	}

	/** Story, "continue": the map. */
	static Phone map() {
		Phone p = Phone.boot();
		p.menuKeys(Phone.FIRE, Phone.FIRE);
		until(p, "EndingScreen 10");
		p.menuKeys(Phone.FIRE);
		until(p, "EndingScreen 11");
		return p;
	}

	/** The map with the cursor on the stage (row, entry), fire: until it plays. */
	static Phone play(int row, int entry) {
		Phone p = map();
		p.set(SM, "mapRow", (byte) row);
		p.set(SM, "mapCol", (byte) entry);
		p.hold(Phone.FIRE, 220);
		toPlay(p);
		return p;
	}

	static Object player(Phone p) {
		return p.get("unnamed.GameObject", "player");
	}

	/** The game screen's states until the stage plays (2). */
	static String toPlay(Phone p) {
		String s = "";
		// Each new state is added once, so the result reads like " 1 5 6 2". The assert fails if
		// state 2 is not reached within 30 s.
		for (long end = System.currentTimeMillis() + 30000; !s.endsWith(" 2"); Phone.sleep(30)) {
			String a = p.at().replace("EndingScreen", "");
			// A state that repeats from one poll to the next is recorded once.
			if (!s.endsWith(a)) s += a;
			assertTrue(s, System.currentTimeMillis() < end);
		}
		return s;
	}

	/** Waits for the results; fire leaves them. */
	static void results(Phone p) {
		Object pl = player(p);
		p.waitFor("results", 30000, () -> (Boolean) Phone.call(pl, "isResultDone"));
		p.hold(Phone.FIRE, 220);
	}

	/** The pixels of entry i of a stage menu, left of the scroll mark. */
	static int[] row(Phone p, int i) {
		int[] s = p.screen(), r = new int[16 * 200];
		// Entry i starts at screen row 124 + 24 * i on a 240 px wide screen. For example, entry 1
		// covers rows 148-163. Only the left 200 px are copied, which keeps the scroll mark out.
		for (int y = 0; y < 16; y++) System.arraycopy(s, (124 + 24 * i + y) * 240, r, y * 200, 200);
		return r;
	}

	/** The entry drawn selected (bright). */
	static int selected(Phone p) {
		int best = -1, most = 0;
		for (int i = 0; i < 4; i++) {
			int n = 0;
			// The entry with the most pixels of this bright colour is the selected one. If no
			// entry has any, -1 is returned.
			for (int c : row(p, i)) if (c == 0xFFFFF58B) n++;
			if (n > most) { most = n; best = i; }
		}
		return best;
	}

	static int ival(byte[] b, int at) {
		// Big-endian int from four bytes, the order DataOutputStream writes.
		return (b[at] & 255) << 24 | (b[at + 1] & 255) << 16 | (b[at + 2] & 255) << 8 | b[at + 3] & 255;
	}

	static byte[] record(Phone p, int id) {
		return p.records("HOD_RECORD")[id];
	}
}
