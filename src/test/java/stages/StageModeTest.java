package stages;

import static org.junit.Assert.*;
import static stages.Go.*;

import harness.Phone;
import org.junit.Test;

/** Stage mode, with the rules of locked entries and of a death. */
public class StageModeTest {
	static int best(Phone p, int stage) {
		// Stage 1 reads bytes 40-43.
		return ival(record(p, 4), 36 + 4 * stage); // after 5 scores, 5 names and the stage count
	}

	// a fresh install has no stage cleared: every entry drawn locked, none can be chosen. A saved progress of
	// two stages (maxUnlocked 2, loaded at start) unlocks 1-1 and 1-2 only: the cursor stops at 1-2. Cleared,
	// 1-2 shows its result, a new best, saved with the scores; lost with more points, it is no clear: the
	// points count against it, straight back to the list, the best kept
	@Test
	public void listLocksPerSavedProgressResultAndBestScoreSavedDeathNoClear() {
		Phone p = Phone.boot();
		p.menuKeys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		until(p, "EndingScreen 24");
		Phone.sleep(300);
		// On a fresh install, entries 0 and 3 are drawn identically, both locked.
		assertArrayEquals(row(p, 0), row(p, 3));
		p.hold(Phone.DOWN, 220);
		p.hold(Phone.FIRE, 220);
		// Fire on a locked entry leaves the list up.
		assertEquals("EndingScreen 24", p.at());
		assertEquals((byte) 0, p.get(SM, "cursorY"));
		byte[] r = record(p, 2);
		r[19] = 2;
		p.call("unnamed.RecordStorage", "saveRecord", (byte) 1, r);

		// A new boot, so the saved progress is loaded at start.
		p = Phone.boot();
		p.menuKeys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		until(p, "EndingScreen 24");
		Phone.sleep(300);
		assertArrayEquals("locked", row(p, 2), row(p, 3));
		assertFalse("unlocked", java.util.Arrays.equals(row(p, 1), row(p, 2)));
		p.hold(Phone.DOWN, 220);
		// The second DOWN stops at 1-2, so the selection stays on entry 1.
		p.hold(Phone.DOWN, 220);
		assertEquals(1, selected(p));
		p.hold(Phone.FIRE, 220);
		until(p, "EndingScreen 7");
		p.menuKeys(Phone.FIRE);
		toPlay(p);
		assertEquals(1, p.get(SM, "stageIndex"));
		p.call("unnamed.GameObject", "ensureStarted");
		results(p);
		until(p, "EndingScreen 25");
		int best = num(p.get("unnamed.Player", "stageScore"));
		assertTrue(best > 0);
		p.hold(Phone.FIRE, 220);
		until(p, "EndingScreen 24");
		assertEquals(best, best(p, 1));

		p.hold(Phone.FIRE, 220);
		until(p, "EndingScreen 7");
		p.menuKeys(Phone.FIRE);
		toPlay(p);
		Object pl = player(p);
		// More points than the best, then a hit equal to the remaining health.
		Phone.set(pl, "score", best + 1000);
		Phone.set(pl, "health", 64);
		Phone.call(pl, "hit", 64, null);
		results(p);
		until(p, "EndingScreen 24");
		// The best is unchanged and 2 stages stay unlocked: the death counts as no clear.
		assertEquals(best, best(p, 1));
		assertEquals(2, record(p, 2)[19]);
	}
}
