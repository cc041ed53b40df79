package unnamed;

// Bouncer (10): once seen it rolls diagonally at 200, bounces off walls and hurts the player it runs into
public final class Bouncer extends Walker {
	public Bouncer(int x, int y) {
		super(10, x, y);
		speed = 200;
		setVelocity(45 + 90 * Game.random.nextInt(4), speed);
	}

	public void updateLogic() {
		if (!awake()) return;
		int vx = velocityX, vy = velocityY;
		resolveTileCollision();
		velocityX = blockedX ? -vx : vx;
		velocityY = blockedY ? -vy : vy;
		moveToTarget();
		if (timer == 0 && overlaps(player)) {
			player.hit(64, this);
			timer = 20;
		}
	}
}
