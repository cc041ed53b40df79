package unnamed;

// Blob (3): a slow, tough walker
public final class Blob extends Walker {
	public Blob(int x, int y) {
		super(3, x, y);
		// These are assigned after super(), so they replace whatever Walker's constructor set.
		health = 960;
		speed = 48;
		points = 50;
	}
}
