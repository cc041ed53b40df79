package actors;

import static actors.Run.*;
import static org.junit.Assert.*;

import harness.Phone;
import org.junit.Test;

/** The other objects of a stage. */
public class ObjectsTest {
	// in stage 4-3, the last: the switcher's two grunts (.pzl links) wait unseen; the player touching it
	// wakes them and is held (a wave: Player.onEvent(0, 2, switcher)) until both are shot dead and scored; then
	// he runs on, shoots the raider diving at him, and the exit door ends the stage with its results; the
	// story goes on to an ending, whose cutscene ends by itself
	@Test
	public void waveHoldsThePlayerUntilItsGruntsDieAndTheExitEndsTheStage() {
		Phone p = stage(3, 2);
		Object pl = player(p), sw = find(p, "Switcher"), raider = find(p, "Raider");
		// Exactly two Walkers are on this stage: the switcher's linked grunts.
		Object[] grunts = ((java.util.Vector<?>) p.get("unnamed.GameObject", "activeObjects")).stream()
				.filter(o -> o.getClass().getSimpleName().equals("Walker")).toArray();
		assertEquals(2, grunts.length);
		// The first UP starts the walk and the second runs faster.
		p.hold(Phone.UP, 220);
		p.hold(Phone.UP, 220);
		// A parent equal to the switcher shows the grunts are attached to it.
		p.waitFor("the wave: held, the grunts woken", 10000, () -> (Boolean) get(p, "waiting")
				&& Phone.get(grunts[0], "parent") == sw && Phone.get(grunts[1], "parent") == sw);
		assertEquals(1, num(get(p, "actionState")));
		p.waitFor("the grunts shot", 15000, () -> removed(grunts[0]) && removed(grunts[1]));
		assertTrue("held until the last kill", (Boolean) get(p, "waiting"));
		// Two grunts at 20 points each make 40.
		assertEquals(40, num(get(p, "score")));
		p.waitFor("runs on", 5000, () -> !(Boolean) get(p, "waiting"));
		assertTrue(removed(sw));
		p.hold(Phone.UP, 220);
		p.waitFor("the raider shot", 15000, () -> removed(raider));
		// The raider adds another 20.
		assertEquals(60, num(get(p, "score")));
		// A stageTimer of 0 or more marks the exit reached.
		p.waitFor("the exit", 20000, () -> num(p.get("unnamed.GameObject", "stageTimer")) >= 0);
		assertFalse(removed(pl));
		p.waitFor("results", 15000, () -> (Boolean) Phone.call(pl, "isResultDone"));
		assertTrue(num(p.get("unnamed.Player", "totalScore")) >= 60);
		p.hold(Phone.FIRE, 220);
		p.waitFor("an ending", 15000, () -> num(p.get("unnamed.StageManager", "stageIndex")) >= 16);
		p.until("EndingScreen 18", 20000);
	}
}
