package unnamed;

// Pad (20): a firing spot on the route. The player who comes within 40 px steps onto it and stands, aiming
// freely, while its linked objects (now awake) attack; once they are all done it runs on
public final class Pad extends CombatUnit {
	public Pad(int x, int y) {
		super(null, x, y, (byte) 20);
		owner = GameObject.itemSheet.newHandle();
	}

	public void updateLogic() {
		// Animation 1 means it has already run on, so nothing more happens.
		if (!awake() || anim == 1) return;
		// 1600 is 40 px squared; visible then marks the player as being on the pad.
		if (!visible && distanceSquared(player) < 1600) {
			visible = true;
			GameObject.player.setMoveTarget(x, y);
		} else if (visible && GameObject.player.isStandingAtTarget() && linksDone()) {
			anim = 1;
			GameObject.player.reviveIfAlive();
		}
	}
}
