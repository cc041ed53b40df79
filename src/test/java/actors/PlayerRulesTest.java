package actors;

import static actors.Run.*;
import static org.junit.Assert.*;

import harness.Phone;
import org.junit.Test;

/** The rules of the player's aim (the cone target choice), damage and death, and combo decay. */
public class PlayerRulesTest {
	static Object spawn(Phone p, int type, int x, int y) {
		return p.call("unnamed.GameObject", "spawnObject", type, x, y);
	}

	static Object choose(Object pl, Object... candidates) {
		// Cooldown 0 and a cleared target make each choice start fresh.
		Phone.set(pl, "cooldown", 0);
		Phone.call(pl, "clearTarget");
		for (Object c : candidates) Phone.call(pl, "considerTarget", c);
		return Phone.get(pl, "target");
	}

	static int hurt(Object pl, int damage) {
		int hp = num(Phone.get(pl, "health"));
		Phone.call(pl, "hit", damage, null);
		return hp - num(Phone.get(pl, "health"));
	}

	// the rules, on stage 1-1 held under the pause menu. Cone: only what is inside it counts; nearer scores
	// higher, a shooter is preferred by 2; within 30 px a grunt is struck in melee (128 damage, 768 energy).
	// Damage: 64 less on easy, 64 more on hard, never under 64; at 0 health the player dies, the stage ends
	// with a loss, counted in the saved stats. Combo: 8 kills raise the multiplier; when its time runs out
	// the bar runs down, and from empty the multiplier steps back with a full bar
	@Test
	public void coneChoiceDamageDeathAndComboRules() {
		Phone p = stage(0, 0);
		Object pl = player(p);
		freeze(p);
		int x = px(pl), y = py(pl);
		Phone.set(pl, "aimStart", 70); // 70..110 degrees: upwards
		// side, at (50, -20), lies about 22 degrees up, outside 70 to 110.
		Object far = spawn(p, 1, x, y - 100), side = spawn(p, 1, x + 50, y - 20), near = spawn(p, 1, x, y - 50);
		Object mid = spawn(p, 1, x, y - 70), shooter = spawn(p, 4, x, y - 100);
		// Only far is inside the cone, so it wins even though side is nearer.
		assertSame("outside the cone", far, choose(pl, side, far));
		assertSame(near, choose(pl, far, near, side));
		// A shooter at 100 px beats a grunt at 70 because of the preference of 2.
		assertSame(shooter, choose(pl, mid, shooter));
		// At 50 px the grunt is near enough to outweigh that preference.
		assertSame(near, choose(pl, shooter, near));
		// 25 px is within 30, so this grunt is struck in melee.
		Object close = spawn(p, 1, x, y - 25);
		int e = num(Phone.get(pl, "energy"));
		// Melee leaves no target; the grunt takes 128 directly, so 320 becomes 192.
		assertNull(choose(pl, close));
		assertEquals("melee", 192, num(Phone.get(close, "health")));
		assertEquals(e - 768, num(Phone.get(pl, "energy")));

		// Damage is 64 less but never under 64: a hit of 64 stays 64, and 192 becomes 128.
		assertEquals(64, hurt(pl, 64));
		assertEquals(128, hurt(pl, 192));
		p.set("unnamed.GameObject", "gameMode", (byte) 2);
		// Mode 2 adds 64, so a hit of 64 does 128.
		assertEquals(128, hurt(pl, 64));
		p.set("unnamed.GameObject", "gameMode", (byte) 0);

		// killStreak is the multiplier; 8 kills take it from 1 to 2.
		Phone.set(pl, "killStreak", 1);
		Phone.set(pl, "comboLevel", 0);
		for (int i = 0; i < 8; i++) Phone.call(pl, "onKill", far);
		assertEquals(2, num(Phone.get(pl, "killStreak")));
		int score = num(Phone.get(pl, "score"));
		Phone.call(pl, "addScore", 10);
		// At multiplier 2, 10 points score 20.
		assertEquals(score + 20, num(Phone.get(pl, "score")));
		// These 20 ticks run the time out; the multiplier steps back to 1 with a full bar (7).
		for (int i = 0; i < 20; i++) Phone.call(pl, "updateCombo");
		assertEquals(1, num(Phone.get(pl, "killStreak")));
		assertEquals(7, num(Phone.get(pl, "comboLevel")));
		// 24 more ticks wear the bar down by one.
		for (int i = 0; i < 24; i++) Phone.call(pl, "updateCombo");
		assertEquals(6, num(Phone.get(pl, "comboLevel")));

		// At exactly 64 health, a hit of 64 leaves 0, and the player dies.
		Phone.set(pl, "health", 64);
		Phone.call(pl, "hit", 64, null);
		assertTrue((Boolean) Phone.get(pl, "removed"));
		resume(p);
		p.waitFor("results", 15000, () -> (Boolean) Phone.call(pl, "isResultDone"));
		p.hold(Phone.FIRE, 220);
		p.until("EndingScreen 11", 5000);
		// In the third record, bytes 0 and 1 name the stage and bytes 7 and 8 hold the loss count,
		// high byte first.
		byte[] stats = p.records("HOD_RECORD")[2];
		assertEquals("stage 1-1 again", 0, stats[0] + stats[1]);
		assertEquals("one loss", 1, stats[7] << 8 | stats[8]);
	}
}
