package stages;

import static org.junit.Assert.*;
import static stages.Go.*;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;

/** The story's stages, and the progress kept over a restart. */
public class StoryTest {
	// the map shows the saved stage (1-1) selected; fire loads it behind the loading screen (its
	// animation, one of the tips), then the chapter card, then it plays. Cleared, its results show; the
	// progress moves to 1-2, saved in record 2 (map position, total score, one stage unlocked); 1-2 follows
	// (no card: not a chapter's first). Restarted, the game has loaded record 2: the map is at 1-2
	@Test
	public void mapStageLoadingCardResultsSavedNextStageAndRestart() {
		Phone p = map();
		assertEquals(0, selected(p));
		p.hold(Phone.FIRE, 220);
		p.waitFor("loading", 5000, () -> (Boolean) p.call(SM, "isLoading"));
		int[] s = p.screen();
		String tip = String.join(" ", (String[]) p.get(SM, "hintLines"));
		assertTrue(tip, Arrays.asList((String[]) p.call("unnamed.Draw", "loadStrings", "/tips")).contains(tip));
		assertEquals("black", 0xFF000000, s[120 * 240 + 5]);
		assertNotEquals("the animation", 0xFF000000, s[160 * 240 + 120]);
		// The loading screen (1), then 5 and the chapter card (6), then play (2).
		assertTrue(toPlay(p).contains(" 1 5 6 2"));
		assertEquals(0, p.get(SM, "stageIndex"));
		p.call("unnamed.GameObject", "ensureStarted");
		results(p);
		until(p, "EndingScreen 11");
		byte[] r = record(p, 2);
		int total = num(p.get("unnamed.Player", "totalScore"));
		assertTrue(total > 0);
		assertArrayEquals(new byte[] {0, 1, 1}, new byte[] {r[0], r[1], r[19]});
		// The total score sits in bytes 3-6, big-endian.
		assertEquals(total, ival(r, 3));
		assertEquals(1, selected(p));
		p.hold(Phone.FIRE, 220);
		assertTrue(toPlay(p).endsWith(" 1 5 2"));
		assertEquals(1, p.get(SM, "stageIndex"));

		// A second boot stands in for the restart.
		Phone q = map();
		assertArrayEquals(new Object[] {(byte) 0, (byte) 1, (byte) 1, total}, new Object[] {q.get(SM, "mapRow"),
				q.get(SM, "mapCol"), q.get(SM, "maxUnlocked"), q.get("unnamed.Player", "totalScore")});
		assertEquals(1, selected(q));
		assertEquals((byte) 1, q.get(SM, "state"));
	}

	// a new story that skips the nightmare: the crawl, then the wake-up stage, whose cutscene ends by itself
	// (setPaused) on the map at 1-1 with the score reset, saved. And the ending the last stage leads to
	// (chooseEnding), by rank: easy has bad and normal; normal and hard have good above the second mark
	@Test
	public void wakeupEndsOnTheMapAndTheRankChoosesTheEnding() {
		Phone p = Phone.boot();
		// Each row is {mode, total score, expected state}: 16 bad, 18 normal, 17 good. Rows one
		// point apart straddle a mark.
		int[][] ranks = {{0, 149999, 16}, {0, 999999, 18}, {1, 239999, 16}, {1, 240000, 18}, {1, 500000, 17},
				{2, 599999, 18}, {2, 600000, 17}};
		for (int[] r : ranks) {
			p.set("unnamed.GameObject", "gameMode", (byte) r[0]);
			p.set("unnamed.Player", "totalScore", r[1]);
			p.call(SM, "chooseEnding");
			assertEquals(r[0] + " " + r[1], (byte) r[2], p.get(SM, "state"));
		}
		p.menuKeys(Phone.FIRE, Phone.FIRE);
		until(p, "EndingScreen 10");
		p.menuKeys(Phone.UP, Phone.FIRE);
		until(p, "EndingScreen 23");
		p.menuKeys(Phone.UP, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		until(p, "EndingScreen 32");
		p.hold(Phone.SOFT_LEFT, 220);
		toPlay(p);
		// 19 is the wake-up stage.
		assertEquals(19, p.get(SM, "stageIndex"));
		until(p, "EndingScreen 11");
		assertEquals(0, selected(p));
		byte[] r = record(p, 2);
		assertArrayEquals(new byte[] {0, 0, 1}, new byte[] {r[0], r[1], r[2]});
		assertEquals(0, ival(r, 3));
	}
}
