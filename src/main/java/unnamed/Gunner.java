package unnamed;

// Gunner (34): advances on the player firing a Spark every 30 frames, and hurts on touch
public final class Gunner extends Shooter {
	public Gunner(Player p, int x, int y) {
		super((byte) 0, x, y);
		player = p;
		health = 480;
		rate = 30;
		speed = 64;
	}

	public void updateLogic() {
		if (!awake()) return;
		// It moves (and may hurt on touch) before firing, all in the same frame.
		chase();
		volley();
	}
}
