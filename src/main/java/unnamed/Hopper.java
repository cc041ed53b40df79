package unnamed;

// Hopper (7): leaps at the player in arcs every 30 frames and hurts it where it lands
public final class Hopper extends Walker {
	public Hopper(int x, int y) {
		super(7, x, y);
	}

	public void updateLogic() {
		if (!awake()) return;
		if (launched) {
			if (!updateBounce() && overlaps(player)) player.hit(64, this);
		} else if (timer == 0) {
			launch(angleTo(player.x, player.y, 0));
			timer = 30;
		}
	}
}
