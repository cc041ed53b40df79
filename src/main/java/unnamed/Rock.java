package unnamed;

// Rock (16): a loose rock up on a ledge; when the player comes within 48 px it falls (animation 2) for
// 15 frames onto its spot, hurting the player there for 64. A Dropper drops it already falling. It can be shot
public final class Rock extends CombatUnit {
	public Rock(int x, int y) {
		super(null, x, y, (byte) 16);
		setup(GameObject.itemSheet, 16, 16, 320);
		points = 10;
		bounceOffset = -3840;
	}

	public void updateLogic() {
		if (!awake()) return;
		if (anim == 0 && distanceSquared(player) < 2304) {
			anim = 2;
			timer = 15;
		} else if (anim == 2) {
			bounceOffset = -timer << 8;
			if (timer == 0) {
				if (overlaps(player)) player.hit(64, this);
				points = 0;
				onDeath();
			}
		}
	}
}
