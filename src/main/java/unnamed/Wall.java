package unnamed;

// Wall (43): a barricade across the route; holds the player like a door until 1920 damage breaks it
public final class Wall extends Door {
	public Wall(int x, int y) {
		super((byte) 1, x, y);
		// This is set after Door's constructor, replacing the 960 given to variant 1.
		health = 1920;
		points = 100;
	}
}
