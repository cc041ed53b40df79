package unnamed;

// Lever (27): shoot it to throw it. A thrown lever wakes its linked objects, switches the branch offered
// at a fork (as '#' does) and counts as done for the locked Door it belongs to
public final class Lever extends CombatUnit {
	private static Viewport idle;

	public Lever(int x, int y) {
		super(null, x, y, (byte) 27);
		if (idle == null) idle = GameObject.itemSheet.newHandle();
		owner = idle;
		setHitSize(12, 16);
		collidable = true;
	}

	public void updateLogic() {
	}

	public void takeDamage(int amount) {
		if (visible) return;
		visible = true;
		collidable = false;
		owner = GameObject.itemSheet.newHandle();
		anim = 1;
		NavGrid.toggle();
		GameObject.player.addScore(points);
	}

	public static void releaseResources() {
		idle = null;
	}
}
