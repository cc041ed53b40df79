package actors;

import static actors.Run.*;
import static org.junit.Assert.*;

import harness.Phone;
import org.junit.Test;

/** The busts and dialogues. */
public class BustsTest {
	// the busts and dialogues of Sophie, Curien and Boffin, in the nightmare of a new game. A line holds
	// the cutscene's end and shows the speaker's bust over the box; Curien's animation ends the line; Boffin,
	// set on the run from a grunt (enqueue), waits until the player has shot it, then takes the player's
	// route back, the player being held back; once quiet, the nightmare gives way to the wake-up
	@Test
	public void bustsTalkBoffinIsRescuedAndTheCutsceneEnds() {
		Phone p = boot();
		p.menuKeys(Phone.UP, Phone.FIRE, Phone.UP, Phone.FIRE, Phone.FIRE, Phone.UP, Phone.FIRE);
		p.until("EndingScreen 32", 5000);
		p.hold(Phone.SOFT_LEFT, 220);
		p.until("EndingScreen 2", 20000);
		assertEquals(15, p.get("unnamed.StageManager", "stageIndex"));
		Object sophie = find(p, "SophieBust"), pl = player(p);
		// The same eight-part line is used for each speaker; the checks look only at bust colours.
		Phone.call(sophie, "onMessage", "1|2|3|4|5|6|7|8", 0);
		// The bust is detected by counting pixels of its colour; more than 2000 means it is shown.
		p.waitFor("Sophie's bust", 2000, () -> count(p, 0xFFF080A0) > 2000);
		Object curien = p.call("unnamed.GameObject", "spawnObject", 26, px(pl) + 40, py(pl));
		Phone.call(curien, "onMessage", "1|2|3|4|5|6|7|8", 0);
		p.waitFor("Curien's bust", 2000, () -> count(p, 0xFFA030A0) > 2000);
		// Sophie's bust is gone; what remains of her colour is her sprite on stage.
		assertTrue("only Sophie herself", count(p, 0xFFF080A0) < 1000);
		Phone.call(curien, "onEvent", 0, null);
		p.waitFor("Curien's animation ends the line", 5000, () -> !(Boolean) p.call("unnamed.OverlayRenderer", "isBusy"));

		Object boffin = p.call("unnamed.GameObject", "spawnObject", 40, px(pl) - 40, py(pl) - 30);
		Phone.call(boffin, "onMessage", "1|2|3|4|5|6|7|8", 0);
		p.waitFor("Boffin's bust", 2000, () -> count(p, 0xFF30A030) > 2000);
		// The grunt spawns 80 px above, inside the 70 to 110 degree cone.
		Phone.set(pl, "aimStart", 70); // the cone upwards, onto the grunt
		Object grunt = p.call("unnamed.GameObject", "spawnObject", 1, px(pl), py(pl) - 80);
		// Queuing the grunt sets Boffin to phase 1; phase 4 below means he runs.
		Phone.call(boffin, "enqueue", grunt);
		assertEquals((byte) 1, Phone.get(boffin, "phase"));
		p.waitFor("the grunt shot, Boffin runs", 5000, () -> num(Phone.get(boffin, "phase")) == 4);
		// Boffin takes the same route as the player, in the opposite direction.
		assertEquals(Phone.get(pl, "pathId"), Phone.get(boffin, "pathId"));
		assertNotEquals(Phone.get(pl, "forward"), Phone.get(boffin, "forward"));
		// A pendingDelay of 250 is what holds the player back.
		assertEquals(250, num(Phone.get(pl, "pendingDelay")));
		// The stage keeps running while the line is shown.
		assertFalse("the stage waits for the line", (Boolean) p.get("unnamed.GameObject", "paused"));
		p.waitFor("the wake-up", 20000, () -> num(p.get("unnamed.StageManager", "stageIndex")) == 19);
	}
}
