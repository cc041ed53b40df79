package unnamed;

// Dropper (11, 12, 42): a flyer that runs its route (or hovers over the player) and, passing over the player,
// drops every 40 frames: 0 a falling Rock, 1 a Mine on a 20-frame fuse, 2 a Walker
public final class Dropper extends Drone {
	public Dropper(byte v, int x, int y) {
		super(v, null, x, y);
		health = 320;
	}

	public void updateLogic() {
		if (!awake()) return;
		if (pathId >= 0) stepPathBlock();
		else setTargetTo(player);
		turnToTarget();
		moveToTarget();
		// 1536 is 24 px in 1/64 units. It drops only over the player, and the timer limits it to
		// once every 40 frames.
		if (timer > 0 || Math.abs(x - player.x) >= 1536) return;
		timer = 40;
		// spawnObject takes pixels, hence >> 6. The Walker is attached to this dropper.
		if (type == 2) GameObject.spawnObject(1, x >> 6, y >> 6).attachTo(this);
		else {
			// These constructors take raw 1/64-unit coordinates, unlike spawnObject.
			CombatUnit o = type == 0 ? (CombatUnit) new Rock(x, y) : new Mine(x, y);
			o.anim = 2;
			o.timer = 20;
			GameObject.addFrontObject(o);
		}
	}
}
