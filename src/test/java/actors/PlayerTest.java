package actors;

import static actors.Run.*;
import static org.junit.Assert.*;

import harness.Phone;
import org.junit.Test;

/** The player. */
public class PlayerTest {
	static int ammo(Phone p, int slot) {
		return ((int[]) p.get("unnamed.Player", "ammo"))[slot];
	}

	// in stage 1-1: the HUD over the stage; the cone (up at first) turns with left/right and about on fire;
	// the player shoots by himself what comes into it (grunt, medikit), scores with the combo, which runs
	// down; up runs faster, down slower (not to a stop); running costs energy. '*' opens the weapon panel,
	// '*' again takes the next slot's weapon, which spends that slot's ammo; the grenade blasts where it
	// lands, and an empty slot brings back the pistol
	@Test
	public void playerRunsAimsShootsAndSwitchesWeapons() {
		Phone p = stage(0, 0);
		Object pl = player(p);
		assertEquals("stands", 0, num(get(p, "mode")));
		// The HUD is detected by counting pixels of its colour.
		assertTrue("HUD", count(p, 0xFF604040) > 1000);
		// A bonus of 100 shows the medikit was shot.
		p.waitFor("the grunt and the medikit shot", 10000, () -> num(get(p, "score")) > 0 && num(get(p, "bonus")) == 100);
		// One grunt is worth 20 points.
		assertEquals(20, num(get(p, "score")));
		assertTrue(num(get(p, "comboLevel")) > 0);
		p.waitFor("the combo runs down", 5000, () -> num(get(p, "comboLevel")) == 0);

		int h = num(get(p, "aimStart"));
		p.hold(Phone.LEFT, 300);
		int l = num(get(p, "aimStart"));
		// Left turns the aim counter-clockwise, so (l - h) mod 360 falls between 0 and 180.
		assertTrue(h + " -> " + l, (l - h + 360) % 360 > 0 && (l - h + 360) % 360 < 180);
		p.hold(Phone.RIGHT, 600);
		int r = num(get(p, "aimStart"));
		assertTrue(l + " -> " + r, (l - r + 360) % 360 > 0 && (l - r + 360) % 360 < 180);
		p.hold(Phone.FIRE, 220);
		// FIRE turns the cone about by 180 degrees.
		assertEquals((r + 180) % 360, num(get(p, "aimStart")));
		Phone.set(pl, "aimStart", 70);

		int y = py(pl), e = num(get(p, "energy"));
		p.hold(Phone.UP, 220);
		// The first UP starts walking (mode 1); the second runs at speed 200.
		assertEquals(1, num(get(p, "mode")));
		p.hold(Phone.UP, 220);
		assertEquals(200, num(get(p, "speed")));
		Phone.sleep(500);
		// Up the route means y decreases.
		assertTrue("runs up the route", py(pl) < y - 10);
		assertTrue("running costs energy", num(get(p, "energy")) < e);
		p.hold(Phone.DOWN, 220);
		p.hold(Phone.DOWN, 220);
		// Two DOWN presses slow the player to 128 without stopping him.
		assertEquals(128, num(get(p, "speed")));

		p.call("unnamed.Player", "unlockSilently", 3); // as bought in the shop: M4A1 (slot 1), grenades (slot 4)
		p.call("unnamed.Player", "unlockSilently", 12);
		p.hold(Phone.STAR, 220);
		p.waitFor("panel", 3000, () -> num(get(p, "equipState")) == 2);
		// The pixel at (120, 265) on the 240-wide screen shows the panel.
		assertEquals(0xFFFFC600, p.screen()[265 * 240 + 120]);
		p.hold(Phone.STAR, 220);
		assertEquals(3, num(p.get("unnamed.Player", "weaponIndex")));
		p.waitFor("panel closed", 5000, () -> num(get(p, "actionState")) != 4);
		p.call("unnamed.GameObject", "spawnObject", 1, px(pl), py(pl) - 70);
		p.waitFor("the M4A1 spends slot 1", 5000, () -> ammo(p, 1) < 200);
		// Slot 0 stays at -1 while slot 1 is spent.
		assertEquals(-1, ammo(p, 0));

		p.hold(Phone.STAR, 220);
		p.waitFor("panel", 3000, () -> num(get(p, "equipState")) == 2);
		p.hold(Phone.STAR, 220);
		assertEquals(12, num(p.get("unnamed.Player", "weaponIndex")));
		p.waitFor("panel closed", 5000, () -> num(get(p, "actionState")) != 4);
		((int[]) p.get("unnamed.Player", "ammo"))[4] = 1;
		// One grenade in slot 4 means a single throw empties it. The two grunts stand 10 px apart
		// so one blast catches both.
		Object[] near = new Object[2];
		for (int i = 0; i < 2; i++) near[i] = p.call("unnamed.GameObject", "spawnObject", 1, px(pl) + 10 * i, py(pl) - 70);
		p.waitFor("the grenade", 5000, () -> ammo(p, 4) == 0);
		// Both grunts end below their starting 320 health.
		p.waitFor("the blast", 2000, () -> num(Phone.get(near[0], "health")) < 320 && num(Phone.get(near[1], "health")) < 320);
		// An empty slot returns weapon index 0, the pistol.
		p.waitFor("the empty slot gives the pistol back", 5000, () -> num(p.get("unnamed.Player", "weaponIndex")) == 0);
	}
}
