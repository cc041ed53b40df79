package screens;

import static org.junit.Assert.*;
import static screens.Play.*;

import harness.Phone;
import org.junit.Test;

/** The screens before a stage, with their saves. */
public class MenuTest {
	static int sel(Phone p) {
		return num(Phone.get(cur(p), "selected"));
	}

	static int ival(byte[] b, int at) {
		// Reads a big-endian int; & 255 stops sign extension. For example, bytes 00 0F 3A 70 give
		// 0xF3A70 = 998000.
		return (b[at] & 255) << 24 | (b[at + 1] & 255) << 16 | (b[at + 2] & 255) << 8 | b[at + 3] & 255;
	}

	static Object sound(Phone p, String field) {
		return Phone.get(p.get("unnamed.MenuScreen", "player"), field);
	}

	// the sound question on a white screen; Không (right soft) turns sound off, Có (left soft) on;
	// then the logo for 2 s, then the title
	@Test
	public void splashAsksForSoundThenLogoThenTitle() {
		Phone p = Phone.start();
		p.waitFor("sound question", 20000, () -> num(p.get("unnamed.SplashScreen", "state")) == 2);
		// The question is shown on white, so the corner pixel is opaque white.
		assertEquals(0xFFFFFFFF, p.screen()[0]);
		p.press(Phone.SOFT_RIGHT);
		long asked = System.currentTimeMillis();
		p.waitFor("logo", 5000, () -> num(p.get("unnamed.SplashScreen", "state")) == 4);
		assertEquals(0, sound(p, "volume"));
		until(p, "TitleScreen 1");
		// The logo stays for 2 s; 1500 ms leaves slack for the time taken by the press and the
		// polling.
		assertTrue(System.currentTimeMillis() - asked > 1500);
		assertNotEquals(0xFFFFFFFF, p.screen()[0]);
		// Starting again ends p first, through the game's own exit.
		Phone q = Phone.start();
		q.waitFor("sound question", 20000, () -> num(q.get("unnamed.SplashScreen", "state")) == 2);
		// Volume is forced to 0 so that Có is seen turning sound on, not just keeping a saved
		// value.
		Phone.set(q.get("unnamed.MenuScreen", "player"), "volume", 0); // as if saved off
		q.press(Phone.SOFT_LEFT);
		q.waitFor("logo", 5000, () -> num(q.get("unnamed.SplashScreen", "state")) == 4);
		assertTrue(num(sound(q, "volume")) > 0);
	}

	// up/down move with wrap-around; fire leads on (options here; help and game menu below), back keeps
	// the cursor; exit ends the MIDlet
	@Test
	public void titleMenuMovesLeadsOnAndExits() {
		Phone p = boot();
		p.menuKeys(Phone.UP);
		// The title menu has rows 0..3; UP from row 0 wraps to row 3, exit.
		assertEquals("wraps to exit", 3, sel(p));
		p.menuKeys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		until(p, "TitleScreen 3");
		p.menuKeys(Phone.SOFT_RIGHT);
		until(p, "TitleScreen 1");
		assertEquals(1, sel(p));
		p.menuKeys(Phone.UP, Phone.UP);
		try {
			p.menuKeys(Phone.FIRE);
		} catch (NullPointerException ended) { // Phone.press finds no display once the MIDlet has ended
		}
		p.waitFor("exit", 10000, p::destroyed);
	}

	// volume 0..4, vibration, and infinite stamina once bought (the Grenade); saved in record 1 on
	// leaving and loaded at the next start; the rows wrap around. (Sound stays off while moving: the headless
	// MIDI blocks the loop.)
	@Test
	public void optionsAreSavedAndLoaded() {
		Phone p = boot();
		p.menuKeys(Phone.DOWN, Phone.FIRE);
		until(p, "TitleScreen 3");
		assertEquals("no stamina row yet", 2, num(Phone.get(cur(p), "optionCount")));
		// Back to the title (cursor on options), then UP to row 0 and into the game menu, where UP
		// from the first row reaches the shop.
		p.menuKeys(Phone.SOFT_RIGHT, Phone.UP, Phone.FIRE, Phone.UP, Phone.FIRE);
		until(p, "EndingScreen 27");
		p.menuKeys(Phone.UP, Phone.FIRE, Phone.FIRE, Phone.SOFT_LEFT); // item 7: infinite stamina
		// Byte 1 of record 5 is the stamina flag, written at purchase time, before leaving the
		// shop.
		assertEquals(1, p.records("HOD_RECORD")[5][1]);
		p.menuKeys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		until(p, "TitleScreen 1");
		p.menuKeys(Phone.DOWN, Phone.FIRE);
		until(p, "TitleScreen 3");
		assertEquals(3, num(Phone.get(cur(p), "optionCount")));
		// With three rows: vibrate is toggled on row 1, LEFT is pressed on the stamina row, and
		// the last DOWN wraps to row 0.
		p.menuKeys(Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.LEFT, Phone.DOWN);
		assertEquals("rows wrap", 0, sel(p));
		// Volume goes from 0 to 2 and back to 1; leaving the options writes record 1.
		p.menuKeys(Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.SOFT_RIGHT);
		until(p, "TitleScreen 1");
		assertArrayEquals(new byte[] {1, 1, 0}, p.records("HOD_RECORD")[1]);
		Phone q = Phone.start();
		q.waitFor("settings", 20000, () -> q.get("unnamed.MenuScreen", "player") != null);
		assertEquals(1, sound(q, "volume"));
		assertEquals(0, sound(q, "vibrate"));
		assertEquals(true, q.get("unnamed.Player", "freeEnergy"));
	}

	// help pages turn with left/right (wrapping) and a long page scrolls with up/down held
	@Test
	public void helpPagesTurnAndScroll() {
		Phone p = boot();
		p.menuKeys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		until(p, "TitleScreen 4");
		assertEquals("Điều khiển", p.get("unnamed.MenuScreen", "currentLine"));
		p.press(Phone.RIGHT);
		assertEquals("Chiến đấu", p.get("unnamed.MenuScreen", "currentLine"));
		p.press(Phone.LEFT);
		p.press(Phone.LEFT);
		assertEquals("Điểm số", p.get("unnamed.MenuScreen", "currentLine"));
		// the shipped pages all fit the panel: scroll a longer one
		p.set("unnamed.MenuScreen", "wrappedLines", "t 1 2 3 4 5 6 7 8 9 10 11 12 13 14".split(" "));
		p.hold(Phone.DOWN, 700);
		assertTrue((Boolean) p.get("unnamed.Draw", "canScrollUp"));
		// UP is held longer than DOWN was, so it reaches the top whatever the scroll step.
		p.hold(Phone.UP, 1500);
		assertEquals(0, p.get("unnamed.Draw", "scroll"));
		p.hold(Phone.DOWN, 700);
		p.press(Phone.RIGHT);
		assertEquals("a new page starts at its top", 0, p.get("unnamed.Draw", "scroll"));
	}

	// the game menu leads to stage mode, story (a save is offered as "continue"; the host pausing the
	// MIDlet on the map shows the pause card, fire returns) and back to the title
	@Test
	public void gameMenuLeadsToStageModeStoryAndBack() {
		Phone p = boot();
		p.menuKeys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		until(p, "EndingScreen 24");
		p.menuKeys(Phone.SOFT_RIGHT);
		until(p, "EndingScreen 9");
		p.menuKeys(Phone.FIRE);
		until(p, "EndingScreen 10");
		assertEquals("continue", 1, sel(p));
		p.menuKeys(Phone.FIRE);
		until(p, "EndingScreen 11");
		// Called directly, as the host would pause the MIDlet.
		Phone.call(p.midlet, "pauseApp");
		until(p, "EndingScreen 31");
		p.menuKeys(Phone.FIRE);
		until(p, "EndingScreen 11");
		p.menuKeys(Phone.SOFT_RIGHT);
		until(p, "EndingScreen 9");
		p.menuKeys(Phone.SOFT_RIGHT);
		until(p, "TitleScreen 1");
	}

	// list, details, confirm (or cancel), buy with coins; too few coins refuse; the weapon stays
	// bought after a restart (initRecords puts 1,000,000 coins back at every start)
	@Test
	public void shopBuysWithCoinsAndKeepsTheWeapon() {
		Phone p = boot();
		p.menuKeys(Phone.FIRE, Phone.UP, Phone.FIRE);
		until(p, "EndingScreen 27");
		p.menuKeys(Phone.FIRE, Phone.FIRE, Phone.SOFT_RIGHT);
		assertEquals("cancelled", 1, num(p.get("unnamed.WeaponShop", "state")));
		p.menuKeys(Phone.FIRE, Phone.SOFT_LEFT, Phone.FIRE);
		assertEquals("owned: no confirm", 1, num(p.get("unnamed.WeaponShop", "state")));
		// The first weapon costs 2000: 1,000,000 − 2000 = 998000, stored as coins at offset 2 of
		// record 5.
		assertEquals(998000, ival(p.records("HOD_RECORD")[5], 2));
		assertEquals(true, p.call("unnamed.Player", "hasWeapon", 2));
		// 2999 is below the price of the next weapon, so the purchase must be refused and the
		// coins must stay.
		p.set("unnamed.Player", "gameCoin", 2999);
		p.menuKeys(Phone.RIGHT, Phone.FIRE, Phone.SOFT_LEFT);
		assertEquals(2999, p.get("unnamed.Player", "gameCoin"));
		assertEquals(false, p.call("unnamed.Player", "hasWeapon", 5));
		p.set("unnamed.Player", "gameCoin", 10000); // the sixth weapon is unlocked only by finishing the game
		p.menuKeys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.SOFT_LEFT);
		assertEquals(10000, p.get("unnamed.Player", "gameCoin"));
		assertEquals(false, p.call("unnamed.Player", "hasWeapon", 15));
		// The second boot resets the coins to 1,000,000, but weapon 2 must still be owned.
		Phone q = boot();
		assertEquals(true, q.call("unnamed.Player", "hasWeapon", 2));
		q.menuKeys(Phone.FIRE, Phone.UP, Phone.FIRE);
		until(q, "EndingScreen 27");
		assertEquals(true, Phone.get(((Object[]) q.get("unnamed.WeaponShop", "items"))[0], "owned"));
	}

	// wider than tall shows the notice in place of the game, which stands still; portrait resumes
	@Test
	public void landscapeShowsTheNoticeUntilPortrait() {
		Phone p = boot();
		Object canvas = p.current();
		// Called directly, as a rotation of the device would.
		Phone.call(canvas, "sizeChanged", 320, 240);
		Phone.sleep(300);
		int[] px = p.screen();
		// Pixel (5, 5) is index 5 × 240 + 5 = 1205; it is white while the notice is shown.
		assertEquals(0xFFFFFFFF, px[5 * 240 + 5]);
		p.press(Phone.DOWN);
		assertEquals(0, sel(p));
		Phone.call(canvas, "sizeChanged", 240, 320);
		Phone.sleep(500); // the next frame resets the keys
		p.menuKeys(Phone.DOWN);
		assertEquals(1, sel(p));
		assertNotEquals(0xFFFFFFFF, p.screen()[5 * 240 + 5]);
	}
}
