package unnamed;

// Fan (23): a spinning blade that cannot be destroyed; touching it hurts 64 and stuns the player
public final class Fan extends CombatUnit {
	public Fan(int x, int y) {
		super(null, x, y, (byte) 23);
		owner = GameObject.itemSheet.newHandle();
		setHitSize(20, 20);
	}

	public void updateLogic() {
		// The 30-frame timer, counted down in awake(), stops one touch from hurting on every
		// frame.
		if (awake() && timer == 0 && overlaps(player)) {
			player.hit(64, this);
			GameObject.player.stun();
			timer = 30;
		}
	}
}
