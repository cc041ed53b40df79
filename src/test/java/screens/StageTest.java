package screens;

import static org.junit.Assert.*;
import static screens.Play.*;

import harness.Phone;
import org.junit.Test;

/** The screens over a running stage (stage 1-1 of the story). */
public class StageTest {
	// right soft key or the host pausing the MIDlet opens the pause menu (5 items): resume, options,
	// help, quit after a confirmation (shop and equipment: next test)
	@Test
	public void pauseMenuOffersResumeOptionsHelpAndQuitAfterConfirmation() {
		Phone p = boot();
		toStage(p);
		p.press(Phone.SOFT_RIGHT);
		until(p, "EndingScreen 3");
		// The pause menu must hold exactly five item ids; the menu indexes used below rest on that
		// count.
		assertEquals(5, ((byte[]) Phone.get(cur(p), "itemIds")).length);
		p.menuKeys(Phone.FIRE);
		until(p, "EndingScreen 2");
		// A host pause must open the same menu as the soft key. startApp then prints the resume
		// line but leaves that menu up, so the routes below start from it.
		Phone.call(p.midlet, "pauseApp");
		until(p, "EndingScreen 3");
		Phone.call(p.midlet, "startApp");
		p.waitForOut("game resume", 5000);
		// Each pair is {menu index, state it opens}. The right soft key then returns to the pause
		// menu (3).
		int[][] routes = {{2, 20}, {3, 21}};
		for (int[] r : routes) {
			while (num(Phone.get(cur(p), "selected")) < r[0]) p.menuKeys(Phone.DOWN);
			p.menuKeys(Phone.FIRE);
			until(p, "EndingScreen " + r[1]);
			p.menuKeys(Phone.SOFT_RIGHT);
			until(p, "EndingScreen 3");
		}
		p.menuKeys(Phone.UP, Phone.UP, Phone.FIRE);
		until(p, "EndingScreen 28");
		p.menuKeys(Phone.FIRE);
		until(p, "EndingScreen 3");
		// Quitting goes through its confirmation before the title screen appears.
		p.menuKeys(Phone.FIRE, Phone.UP, Phone.FIRE);
		until(p, "TitleScreen 1");
	}

	// from the pause menu, the shop's weapon goes into the first free slot (the second); the equipment
	// screen (right key) puts it into the first slot too and saves the slots; the stage's weapon switch (*)
	// then takes it at once
	@Test
	public void equipmentPutsOwnedWeaponsIntoSlots() {
		Phone p = boot();
		toStage(p);
		p.press(Phone.SOFT_RIGHT);
		p.menuKeys(Phone.UP, Phone.FIRE);
		until(p, "EndingScreen 30");
		p.menuKeys(Phone.FIRE, Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		until(p, "EndingScreen 3");
		assertArrayEquals(new byte[] {2, 0, 2, 0, 2, -1}, p.records("HOD_RECORD")[3]);
		p.menuKeys(Phone.RIGHT);
		until(p, "EndingScreen 15");
		p.waitFor("slots", 10000, () -> num(p.get("unnamed.Player", "equipMode")) == 5);
		p.menuKeys(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.SOFT_RIGHT);
		until(p, "EndingScreen 3");
		assertArrayEquals(new byte[] {2, 0, 2, 2, 2, -1}, p.records("HOD_RECORD")[3]);
		p.menuKeys(Phone.FIRE);
		until(p, "EndingScreen 2");
		assertEquals(0, num(p.get("unnamed.Player", "weaponIndex")));
		playing(p);
		p.menuKeys(Phone.STAR);
		p.waitFor("weapon 2", 5000, () -> num(p.get("unnamed.Player", "weaponIndex")) == 2);
	}

	// the boss's charge reaching the player (who looks away, so his gun does not stop it) starts the
	// QTE; the prompted directions in time leave the boss open (state 8); too slow, the hit lands
	@Test
	public void qtePromptedDirectionsSucceedElseTheHitLands() throws Exception {
		Phone p = boot();
		toStage(p);
		Object pl = p.get("unnamed.GameObject", "player");
		// The boss is built on the player's own position, so its charge reaches him at once.
		Object boss = p.type("unnamed.Boss").getConstructors()[0].newInstance(pl, Phone.get(pl, "x"), Phone.get(pl, "y"));
		int hp = num(Phone.get(pl, "health"));
		int[] dir = {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT};
		charge(pl, boss);
		p.waitFor("prompt", 10000, () -> num(p.get("unnamed.QuickTimeEvent", "phase")) == 2);
		// sequence holds the indexes 0-3 into dir, so each prompted step becomes its arrow key.
		for (int s : (int[]) p.get("unnamed.QuickTimeEvent", "sequence")) p.press(dir[s]);
		p.waitFor("success", 5000, () -> !(Boolean) p.get("unnamed.QuickTimeEvent", "active"));
		assertEquals(8, num(Phone.get(boss, "state")));
		assertEquals(hp, num(Phone.get(pl, "health")));
		charge(pl, boss);
		p.waitFor("prompt", 10000, () -> (Boolean) p.get("unnamed.QuickTimeEvent", "active"));
		// With nothing pressed, the QTE has to time out on its own within 20 s.
		p.waitFor("failure", 20000, () -> !(Boolean) p.get("unnamed.QuickTimeEvent", "active"));
		assertTrue(num(Phone.get(pl, "health")) < hp);
	}

	static void charge(Object pl, Object boss) {
		// The aim is turned 180° from the boss's heading, so the gun points away from it. For
		// example, heading 270 gives aimStart 90.
		Phone.set(pl, "aimStart", (num(Phone.get(boss, "heading")) + 180) % 360);
		Phone.set(boss, "state", (byte) 7); // about to charge
	}
}
