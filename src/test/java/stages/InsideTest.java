package stages;

import static org.junit.Assert.*;
import static stages.Go.*;

import harness.Phone;
import java.util.Vector;
import org.junit.Test;

/** Inside a stage (2-2 of the story: fog, the exit at the top of the route). */
public class InsideTest {
	static boolean hidden(Phone p, int x, int y) {
		return (Boolean) p.call(SM, "isFogHidden", x, y);
	}

	static int fog(Phone p) {
		return num(p.get(SM, "fogSample"));
	}

	/** Sets the weather mode; waits until the particles are of these kinds only. */
	static void weather(Phone p, int mode, String kinds) {
		p.call("unnamed.SpriteManager", "setMode", (byte) mode);
		p.waitFor(kinds, 3000, () -> {
			java.util.Set<String> k = new java.util.TreeSet<>();
			for (Object o : ((Vector<?>) p.get("unnamed.SpriteManager", "objects")).toArray()) k.add(o.getClass().getSimpleName());
			return k.toString().equals(kinds);
		});
	}

	// at the start the camera is at the map's bottom; the fog shows the cells sharing a bit with the player's
	// (1) and hides the top. No weather here; the particles follow the mode set (rain, snow and rain, clouds),
	// each kind gone soon after its mode. A blast (a trigger) hits what is within 40 px of it. Up the route
	// the camera follows the player; once his cell has fog bit 2 the cells below are hidden (drawn black).
	// The exit clears the stage, its results show and the story moves on
	@Test
	public void cameraFogWeatherTriggerAndTheExitClears() {
		Phone p = play(1, 1);
		Object pl = player(p), cam = p.get(SM, "camera");
		// 420 is the camera's y with the map's bottom in view.
		assertEquals(420, Phone.get(cam, "y"));
		assertEquals(1, fog(p));
		// (4, 5) near the top is hidden; (4, 20) and (0, 5) are not.
		assertArrayEquals(new boolean[] {true, false, false}, new boolean[] {hidden(p, 4, 5), hidden(p, 4, 20), hidden(p, 0, 5)});

		Phone.sleep(500);
		assertEquals(0, ((Vector<?>) p.get("unnamed.SpriteManager", "objects")).size());
		weather(p, 2, "[Bullet]");
		weather(p, 3, "[Bullet, Enemy]");
		weather(p, 1, "[Cloud]");
		p.call("unnamed.SpriteManager", "setMode", (byte) 0);

		p.hold(Phone.SOFT_RIGHT, 220);
		until(p, "EndingScreen 3");
		// Positions are held in 1/64 px, hence >> 6. The grunts and the blast go 100 px above the
		// player.
		int x = num(Phone.get(pl, "x")) >> 6, y = (num(Phone.get(pl, "y")) >> 6) - 100, hp = num(Phone.get(pl, "health"));
		Phone.set(pl, "aimStart", 250); // the gun downwards, away from the grunts
		// 30 px away is inside the blast's 40 px reach; 70 px is outside it.
		Object near = p.call("unnamed.GameObject", "spawnObject", 1, x + 30, y);
		Object far = p.call("unnamed.GameObject", "spawnObject", 1, x + 70, y);
		// The trigger takes 1/64 px, so the position goes back with << 6.
		p.call("unnamed.GameObject", "addTrigger", 1000, x << 6, y << 6, null);
		p.menuKeys(Phone.FIRE);
		p.waitFor("the blast", 3000, () -> (Boolean) Phone.get(near, "removed"));
		Phone.sleep(300);
		assertEquals(320, Phone.get(far, "health"));
		assertEquals(hp, Phone.get(pl, "health"));
		Phone.call(far, "hit", 1000, null);

		// Going up the route, fog 3 comes before fog 2.
		p.waitFor("fog bit 3", 30000, () -> { p.hold(Phone.UP, 200); return fog(p) == 3; });
		p.waitFor("fog bit 2", 30000, () -> fog(p) == 2);
		int[] s = p.screen();
		int c = num(Phone.get(cam, "y"));
		// The camera stays 150 px above the player, within 8 px.
		assertEquals(num(Phone.call(pl, "getY")) - 150, c, 8);
		assertTrue("row 16 in view: " + c, c > 100);
		assertArrayEquals(new boolean[] {false, true}, new boolean[] {hidden(p, 4, 5), hidden(p, 4, 20)});
		// Sample x 204 at the middle of each row on screen: 16 * 24 + 12 minus the camera's y.
		// Black means hidden.
		assertEquals("row 16 hidden", 0xFF000000, s[(16 * 24 + 12 - c) * 240 + 204]);
		assertNotEquals("row 15 shown", 0xFF000000, s[(15 * 24 + 12 - c) * 240 + 204]);

		p.waitFor("the exit", 30000, () -> { p.hold(Phone.UP, 200); return num(p.get("unnamed.GameObject", "stageTimer")) >= 0; });
		results(p);
		until(p, "EndingScreen 11");
		byte[] r = record(p, 2);
		// These are the map row and column, then the unlocked count (byte 19): the map moves to
		// 1-2 and 6 stages are open.
		assertArrayEquals(new byte[] {1, 2, 6}, new byte[] {r[0], r[1], r[19]});
		assertEquals(2, selected(p));
	}

	// story stage 3-4: the player walks on by himself; the bolt placed on the map hits him (768 -> 704), he
	// recovers and walks on to the exit; the results show and the map moves on to 4-1
	@Test
	public void stage34TheBoltHitsAndTheStageGoesOnToItsExit() {
		Phone p = play(2, 3);
		Object pl = player(p);
		p.waitFor("intro walk", 10000, () -> num(Phone.get(pl, "actionState")) == 0);
		p.hold(Phone.UP, 220);
		// 768 - 704: the bolt takes 64 health.
		p.waitFor("the bolt", 30000, () -> num(Phone.get(pl, "health")) == 704);
		p.waitFor("the exit", 30000, () -> num(p.get("unnamed.GameObject", "stageTimer")) >= 0);
		results(p);
		until(p, "EndingScreen 11");
		byte[] r = record(p, 2);
		// Row 3, entry 0 is stage 4-1.
		assertArrayEquals(new byte[] {3, 0}, new byte[] {r[0], r[1]});
	}
}
