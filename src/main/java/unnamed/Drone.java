package unnamed;

import javax.microedition.lcdui.Graphics;

// Drone (41, kind 0): flies 20 px up, over walls, circling the player at about 80 px and firing a Spark
// every 50 frames. Kind 1 (Raider) dives at its target instead, hurts it and pulls back for 30 frames.
// Flyers share a small shadow
public class Drone extends CombatUnit {
	private static Viewport shadow;

	public Drone(byte k, GameObject target, int x, int y) {
		super(target, x, y, k);
		setup(GameObject.zakoSheet, 16, 16, 192);
		speed = 200;
	}

	public void updateLogic() {
		if (!awake()) return;
		setTargetTo(player);
		if (type == 1) {
			steerToTarget(timer > 0 ? 180 : 0);
			if (timer == 0 && overlaps(player)) {
				player.hit(64, this);
				timer = 30;
			}
		} else {
			steerToTarget(distanceSquared(player) < 6400 ? 90 : 0);
			if (timer == 0) {
				timer = 50;
				shoot(0);
			}
		}
		moveToTarget();
	}

	public boolean ignoresWalls() {
		return true;
	}

	public int getCenterY() {
		return y - 1280;
	}

	public void paintSelf(Graphics g) {
		if (shadow == null) shadow = GameObject.shadowSheet.newHandleAt(1, true, 0);
		if (!removed) drawFrame(g, shadow);
		drawFrame(g, owner, anim, anim != 1, heading > 4 ? 2 : 0, -20);
	}

	public static void releaseResources() {
		shadow = null;
	}
}
