package unnamed;

// Switcher (101, 24, 25, 30, 31, 32 = events 0 to 5): unseen, it fires its event once, when the player touches it.
// 0 wakes its linked objects and holds the player until they are killed
// 1 sets the boss on (onAttack(kind)) and holds the player until the boss is down to `variant` health; then the boss withdraws
// 2 sends `variant` objects of type `kind` in from the screen edges and holds the player until they are killed
// 3 wakes its linked objects and holds the player for kind*16 frames
// 4 offers the fork between routes kind and variant ('#' or a Lever picks)
// 5 hides the player and the HUD until it reaches node `kind` of its route
public final class Switcher extends Spawner {
	public Switcher(byte v, int x, int y) {
		super(v, x, y);
	}

	public void updateLogic() {
		Player p = GameObject.player;
		// Only event 3 sets the timer; when it expires the player is released.
		if (timer > 0 && --timer == 0) {
			p.tickSlowTimer();
			release();
		}
		// Once visible or active is set, the event does not fire again.
		if (visible || active != null || !overlaps(p)) return;
		switch (type) {
		case 0:
			// With no links the hold waits for zero kills.
			hold(0, linkedObjects == null ? 0 : linkedObjects.length);
			break;
		case 1:
			GameObject.boss.onAttack(kind);
			hold(1, variant);
			break;
		case 2:
			for (int i = 0; i < variant; i++) {
				GameObject o = GameObject.spawnObject(kind, 0, 0);
				o.placeAtEdge(i, 4);
				o.attachTo(this);
			}
			hold(0, variant);
			break;
		case 3:
			// kind << 4 is kind * 16 frames, so kind 5 holds for 80 frames.
			timer = kind << 4;
			hold(2, 1);
			break;
		case 4:
			p.onPathEvent(kind, variant, toward(kind), toward(variant));
			visible = true;
			break;
		case 5:
			p.hideUntilStep(kind);
			visible = true;
		}
	}

	// the arrow direction from here to the first node of a route
	private byte toward(int route) {
		Camera c = NavGrid.getNode(route, 0);
		// Node coordinates are pixels, so << 6 matches x and y. A missing node gives direction 0.
		return c == null ? 0 : GameObject.angleToDirection(360 - angleTo(c.x << 6, c.y << 6, 0));
	}

	public void release() {
		// If event 1 is released while the boss still lives, the boss is called off with
		// onAttack(0).
		if (type == 1 && visible && !removed && GameObject.boss.health > 0) GameObject.boss.onAttack(0);
		super.release();
	}
}
