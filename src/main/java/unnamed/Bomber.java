package unnamed;

// Bomber (102): keeps its place and every 60 frames lobs a bomb (a Mine on a 40-frame fuse) at the player's feet
public final class Bomber extends Shooter {
	public Bomber(Player p, int x, int y) {
		super((byte) 0, x, y);
		player = p;
		health = 480;
		rate = 60;
	}

	public void fire() {
		// The Mine lands where the player stands when it is fired, and the 40-frame fuse is set
		// below.
		Mine m = new Mine(player.x, player.y);
		m.anim = 2;
		m.timer = 40;
		GameObject.addFrontObject(m);
	}
}
