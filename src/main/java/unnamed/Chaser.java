package unnamed;

// Chaser (13): a frail walker that runs at the player at 400
public final class Chaser extends Walker {
	/**
	 * The type comes from the caller, whereas Blob fixes its own.
	 */
	public Chaser(int type, int x, int y) {
		super(type, x, y);
		health = 128;
		speed = 400;
	}
}
