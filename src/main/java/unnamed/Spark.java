package unnamed;

import javax.microedition.lcdui.Graphics;

// Spark (39): an energy bolt flying at 384. Shooters aim it; one placed on the map flies at the player
// once seen. Touching the player hurts 64; it burns out there, on a wall or off screen
public final class Spark extends CombatUnit {
	private static Viewport bolt;

	public Spark(int x, int y) {
		super(null, x, y, (byte) 39);
		if (bolt == null) bolt = GameObject.fireEffectSheet.newHandleAt(6, true, 0);
		owner = bolt;
		setHitSize(6, 6);
		speed = 384;
	}

	public void updateLogic() {
		if (!awake()) return;
		if (velocityX == 0 && velocityY == 0) {
			setTargetTo(player);
			turnToTarget();
		}
		resolveTileCollision();
		moveToTarget();
		if (overlaps(player)) player.hit(64, this);
		removed = overlaps(player) || blockedX || blockedY || isFarFromScreen();
	}

	public boolean isGone() {
		return removed;
	}

	public void paintSelf(Graphics g) {
		drawFrame(g, owner);
	}

	public static void releaseResources() {
		bolt = null;
	}
}
