package unnamed;

// Mine (38): when the player comes within 40 px its fuse (animation 2) burns for 10 frames, then it
// blows up; a shot blows it up at once. The blast hits everything within 40 px for 128 and shakes the screen
public final class Mine extends CombatUnit {
	public Mine(int x, int y) {
		super(null, x, y, (byte) 38);
		setup(GameObject.bombSheet, 12, 12, 64);
		points = 10;
	}

	public void updateLogic() {
		if (!awake()) return;
		if (anim == 0 && distanceSquared(player) < 1600) {
			anim = 2;
			timer = 10;
		} else if (anim == 2 && timer == 0) onDeath();
	}

	public void onDeath() {
		super.onDeath();
		GameObject.addTrigger(128, x, y, this);
		StageManager.setShake();
	}
}
