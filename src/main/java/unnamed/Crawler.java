package unnamed;

// Crawler (5): creeps up and grabs the player, who then fights it off at point blank (Player.onHit);
// it bites every 30 frames and lets go when it dies
public final class Crawler extends Walker {
	public Crawler(int x, int y) {
		super(5, x, y);
		setHitSize(20, 12);
		speed = 64;
	}

	public void updateLogic() {
		if (!awake()) return;
		if (anim == 0) chase();
		else if (timer == 0) {
			player.hit(32, this);
			timer = 30;
		}
	}

	public void onTouch(GameObject p) {
		GameObject.player.onHit(this);
		anim = 2;
		timer = 30;
	}

	public void onDeath() {
		boolean held = anim == 2;
		super.onDeath();
		if (held) GameObject.player.reviveIfAlive();
	}
}
