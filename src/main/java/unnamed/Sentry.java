package unnamed;

// Sentry (29): stands watch; when the player comes within 120 px it raises the alarm (its linked objects
// wake up) and then fires pairs of Sparks
public final class Sentry extends Shooter {
	public Sentry(Player p, int x, int y) {
		super((byte) 1, x, y);
		player = p;
	}

	public void updateLogic() {
		// visible doubles as the raised alarm; 14400 is 120 px squared.
		if (visible) super.updateLogic();
		else if (awake() && distanceSquared(player) < 14400) visible = true;
	}
}
