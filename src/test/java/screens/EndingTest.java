package screens;

import static org.junit.Assert.*;
import static screens.Play.*;

import harness.Phone;
import org.junit.Test;

/** The end of the story. */
public class EndingTest {
	// a new story on normal (over the save, after the confirmation), then a jump from the opening crawl to the
	// normal ending stage with 5000 points and no deaths: staff roll, bonus weapon card, results with name
	// entry, high-score table, title; the score, name, bonus weapon and the unlocked stages are saved
	@Test
	public void storyEndsWithStaffRollBonusCardResultsScoresAndTitle() {
		Phone p = boot();
		// Game menu, story, then the row above "continue" (a new story): the confirmation to
		// overwrite the save.
		p.menuKeys(Phone.FIRE, Phone.FIRE, Phone.UP, Phone.FIRE);
		until(p, "EndingScreen 23");
		p.menuKeys(Phone.UP, Phone.FIRE);
		until(p, "EndingScreen 7");
		p.menuKeys(Phone.FIRE, Phone.FIRE);
		until(p, "EndingScreen 32");
		// Set during the opening crawl (state 32), so the stage that the left soft key skips to is
		// the ending stage.
		p.set("unnamed.StageManager", "state", (byte) 18);
		p.set("unnamed.Player", "totalScore", 5000);
		p.press(Phone.SOFT_LEFT);
		until(p, "EndingScreen 2");
		assertTrue((Boolean) p.call("unnamed.StageManager", "isEndingStage"));
		until(p, "EndingScreen 18");
		p.waitFor("staff lines", 10000, () -> num(Phone.get(cur(p), "phase")) == 1);
		p.press(Phone.SOFT_RIGHT);
		until(p, "EndingScreen 19");
		assertEquals(true, p.call("unnamed.Player", "hasWeapon", 15));
		until(p, "EndingScreen 16");
		p.waitFor("name entry", 20000, () -> num(p.get("unnamed.Player", "resultPhase")) == 3);
		p.menuKeys(Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		until(p, "EndingScreen 29");
		p.menuKeys(Phone.FIRE);
		until(p, "TitleScreen 1");
		byte[][] r = p.records("HOD_RECORD");
		// The score is a big-endian int at offset 0 of record 4; the name bytes are at 20..22.
		assertEquals(5000, MenuTest.ival(r[4], 0));
		assertArrayEquals("AC A", new byte[] {0, 2, 0}, java.util.Arrays.copyOfRange(r[4], 20, 23));
		assertEquals(15, r[3][2]);
		assertEquals("all stages unlocked", 15, r[2][19]);
	}
}
