package unnamed;

// Turret (8): an armoured gun that fires a Spark every 20 frames
public final class Turret extends Shooter {
	public Turret(int x, int y) {
		super((byte) 0, x, y);
		// It fires every 20 frames, against 30 for Gunner and 60 for Bomber.
		health = 960;
		rate = 20;
		points = 60;
	}
}
