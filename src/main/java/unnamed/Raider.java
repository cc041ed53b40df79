package unnamed;

// Raider (103): a Drone that dives at the player
public final class Raider extends Drone {
	public Raider(byte k, Player p, int x, int y) {
		super(k, p, x, y);
	}
}
