package actors;

import static actors.Run.*;
import static org.junit.Assert.*;

import harness.Phone;
import org.junit.Test;

/** The rule of the route's branches. */
public class RouteTest {
	static int side(Phone p) {
		return num(p.get("unnamed.NavGrid", "side"));
	}

	// route branching in stage 3-3: the switcher offers the fork between routes
	// 1 (left, the default) and 2 (right); '#' switches the offer, and so does the lever when shot; the player
	// takes the offered branch at the end of his route
	@Test
	public void poundAndLeverSwitchTheBranchTakenAtTheFork() {
		Phone p = stage(2, 2, 250); // the cone down, away from the lever
		Object pl = player(p), lever = find(p, "Lever");
		p.hold(Phone.UP, 220);
		p.waitFor("the fork", 10000, () -> (Boolean) p.get("unnamed.NavGrid", "active"));
		// Side 0 offers route 1, the left branch and the default.
		assertEquals(0, side(p));
		p.hold(Phone.POUND, 220);
		// '#' switches the offer to side 1.
		assertEquals(1, side(p));
		Phone.set(pl, "aimStart", 35); // onto the lever, up on the right
		p.waitFor("the lever shot", 3000, () -> (Boolean) Phone.get(lever, "visible"));
		// Shooting the lever switches the offer back.
		assertEquals(0, side(p));
		p.waitFor("the branch taken", 10000, () -> num(get(p, "pathId")) != 0);
		// Side 0 leads to route 1, which runs left.
		assertEquals(1, num(get(p, "pathId")));
		p.waitFor("runs left", 10000, () -> px(pl) < 70);
	}
}
