package actors;

import static actors.Run.*;
import static org.junit.Assert.*;

import harness.Phone;
import org.junit.Test;

/** The bosses, and the rule of the boss's vulnerable state. */
public class BossTest {
	static int state(Object boss) {
		return num(Phone.get(boss, "state"));
	}

	// the boss and its vulnerable state: in stage 2-4 the switcher sets the boss on (Player.onEvent(1, 10, spawner));
	// it waits hidden on the player, shows where it will come from, charges; shot twice in the charge it is
	// open (8), and only a shot from the side it came from hurts it, once. Down to 10 it withdraws and the
	// player runs on. BossMonster chases the player: shot it scores, reaching the player it hurts and bursts.
	@Test
	public void bossChargesOpensWhenShotAndWithdrawsAtItsMark() {
		Phone p = stage(1, 3);
		Object pl = player(p), boss = p.get("unnamed.GameObject", "boss");
		assertEquals("hidden on the player", 0, state(boss));
		// Hidden on the player means it has the same pixel position.
		assertEquals(px(pl) + "," + py(pl), px(boss) + "," + py(boss));
		p.hold(Phone.UP, 220);
		p.waitFor("the switcher holds the player", 15000, () -> (Boolean) get(p, "waiting"));
		p.waitFor("warning", 5000, () -> state(boss) == 7);
		int from = num(Phone.get(boss, "heading"));
		// This puts the aim 20 degrees off exact alignment with the heading, inside isAligned's
		// 45-degree tolerance.
		Phone.set(pl, "aimStart", (720 - from - 20) % 360); // the cone onto the warning marks
		p.waitFor("charge", 5000, () -> state(boss) == 6);
		p.waitFor("open", 5000, () -> state(boss) == 8);
		freeze(p);
		assertEquals(768, num(Phone.get(boss, "health")));
		// Adding 160 leaves the aim 160 degrees off, outside the 45-degree tolerance, so the shot
		// counts as coming from the other side.
		Phone.set(pl, "aimStart", (720 - from + 160) % 360);
		Phone.call(boss, "takeDamage", 64);
		assertEquals("shot from the other side", 768, num(Phone.get(boss, "health")));
		Phone.set(pl, "aimStart", (720 - from - 20) % 360);
		// A hit clears collidable, as asserted below, so it is set here for this hit to count.
		Phone.set(boss, "collidable", true);
		Phone.call(boss, "takeDamage", 64);
		assertEquals(704, num(Phone.get(boss, "health")));
		assertFalse("once per opening", (Boolean) Phone.get(boss, "collidable"));
		// In the charge (state 6), hits wear phaseHealth rather than health: 128 - 64 = 64.
		Phone.set(boss, "state", (byte) 6);
		Phone.set(boss, "phaseHealth", 128);
		Phone.call(boss, "takeDamage", 64);
		assertEquals("the charge only wears its guard", 64, num(Phone.get(boss, "phaseHealth")));
		// Open again (state 8), so 704 - 64 = 640.
		Phone.set(boss, "state", (byte) 8);
		Phone.call(boss, "takeDamage", 64);
		assertEquals(640, num(Phone.get(boss, "health")));
		resume(p);
		p.waitFor("withdraws", 5000, () -> num(Phone.get(boss, "mode")) == 0);
		p.waitFor("runs on", 5000, () -> !(Boolean) get(p, "waiting"));
		p.waitFor("rests hidden", 10000, () -> state(boss) == 1);

		// An aim of 70 covers 70 to 110 degrees, onto the BossMonster spawned 100 px above.
		Phone.set(pl, "aimStart", 70); // the cone upwards
		int score = num(get(p, "score")), hp = num(get(p, "health"));
		Object shot = p.call("unnamed.GameObject", "spawnObject", 9, px(pl), py(pl) - 100);
		p.waitFor("BossMonster shot", 10000, () -> (Boolean) Phone.get(shot, "removed"));
		assertEquals(hp, num(get(p, "health")));
		// When shot, it scores 20 and does no damage.
		assertEquals(score + 20, num(get(p, "score")));
		Object bm = p.call("unnamed.GameObject", "spawnObject", 9, px(pl), py(pl) + 100);
		p.waitFor("BossMonster reaches the player", 10000, () -> (Boolean) Phone.get(bm, "removed"));
		// When it reaches the player it does 64 damage and scores nothing.
		assertEquals(hp - 64, num(get(p, "health")));
		assertEquals(score + 20, num(get(p, "score")));

		freeze(p);
		// With 64 health while open, a single aligned hit kills it.
		Phone.set(boss, "health", 64);
		Phone.set(boss, "state", (byte) 8);
		Phone.set(pl, "aimStart", (720 - from - 20) % 360);
		Phone.call(boss, "takeDamage", 64);
		assertEquals("dies", 13, state(boss));
		assertEquals("1500, not multiplied by the combo", score + 20 + 1500, num(get(p, "score")));
	}
}
