package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for objects that move.
 *
 * <p>Gives the shared plumbing for axis-aligned motion against {@link StageManager}, path following via {@link NavGrid}, and launch arcs.
 */
public abstract class Mover extends GameObject {
	public int velocityX, velocityY;
	public int targetX, targetY;
	public int speed = 256;
	public byte mode;
	public byte heading;
	/**
	 * Facings 0 to 4 use offsets 0 to 4. Facings 5 to 7 reuse offsets 3, 2 and 1, which
	 * drawFrameAt draws with transform 2.
	 */
	public static final byte[] FRAME_CYCLE = new byte[] { 0, 1, 2, 3, 4, 3, 2, 1 };
	/**
	 * Path this actor is currently traversing. -1 means no path. Read by {@link #readState(DataInputStream)}.
	 */
	public byte pathId = -1;
	public short pathStep = -1;
	public byte pathMode = 0;
	public boolean forward = true;
	public int angle;
	public byte extra;
	public byte lastEvent;
	public boolean blockedX = false;
	public boolean blockedY = false;
	/**
	 * Set by steerToTarget, then read and cleared by moveToTarget.
	 */
	private boolean reachedX = false, reachedY = false;
	/**
	 * Launch state. {@link #launched} is true while a launch arc is in progress.
	 */
	public boolean launched = false;
	private int bounceVelocity = 0;
	public int bounceOffset = 0;
	private int launchAngle;

	public Mover(int x, int y) {
		super(x, y);
		mode = 1;
		pathId = -1;
		pathStep = -1;
	}

	public void readState(DataInputStream in) throws IOException {
		pathId = in.readByte();
		pathMode = in.readByte();
	}

	/** Rotate to face {@code target}. No-op if target is null. */
	public void aimAt(GameObject target) {
		if (target == null) return;
		targetX = target.x;
		targetY = target.y;
		int dx = targetX - x;
		int dy = targetY - y;
		int a = MathUtil.atan2(dy, dx);
		heading = turnToward(360 - a, heading);
	}

	/** Point the internal target at another game object without turning. */
	public final void setTargetTo(GameObject target) {
		if (target == null) return;
		targetX = target.x;
		targetY = target.y;
	}

	/**
	 * Advance along the assigned path. Sets targetX / targetY to the next node; on arrival calls onStep() and hops to the next node.
	 * Node positions get the given offset added.
	 */
	public final void stepPath(int offsetX, int offsetY) {
		if (pathId < 0) {
			targetX = x;
			targetY = y;
			velocityX = 0;
			velocityY = 0;
			return;
		}
		// pathStep -1 means not started, so the first call only aims at node 0.
		if (pathStep < 0) {
			pathStep = 0;
			Camera p = NavGrid.getNode(pathId, pathStep);
			if (p != null) {
				targetX = (p.x << 6) + offsetX;
				targetY = (p.y << 6) + offsetY;
				return;
			}
		} else if (x == targetX && y == targetY) {
			onStep();
			Camera p = NavGrid.getNode(pathId, pathStep + (forward ? 1 : -1));
			if (p != null) {
				targetX = (p.x << 6) + offsetX;
				targetY = (p.y << 6) + offsetY;
				pathStep += forward ? 1 : -1;
				return;
			}
			// End of path. Mode 2 drops the path, so the next call stops the mover. Mode 0
			// restarts from node 0 on the next call, and mode 1 turns round and walks back. Any
			// other mode stays on the last node and calls onStep every tick.
			switch (pathMode) {
			case 2:
				pathId = -1;
				break;
			case 0:
				pathStep = -1;
				return;
			case 1:
				forward = !forward;
				return;
			}
		}
	}

	/**
	 * Variant of {@link #stepPath(int, int)} without an offset.
	 */
	public final void stepPathBlock() {
		if (pathId < 0) {
			targetX = x;
			targetY = y;
			velocityX = 0;
			velocityY = 0;
			return;
		}
		if (pathStep < 0) {
			pathStep = 0;
			Camera p = NavGrid.getNode(pathId, pathStep);
			if (p != null) {
				targetX = p.x << 6;
				targetY = p.y << 6;
				return;
			}
		} else if (x == targetX && y == targetY) {
			onStep();
			Camera p = NavGrid.getNode(pathId, pathStep + (forward ? 1 : -1));
			if (p != null) {
				targetX = p.x << 6;
				targetY = p.y << 6;
				pathStep += forward ? 1 : -1;
				return;
			}
			switch (pathMode) {
			case 2:
				pathId = -1;
				break;
			case 0:
				pathStep = -1;
				return;
			case 1:
				forward = !forward;
				return;
			}
		}
	}

	/** Steer directly toward the current targetX / targetY. */
	public final void turnToTarget() {
		steerToTarget(0);
	}

	/** Steer toward target; {@code angleOffset} deflects the heading. */
	public final void steerToTarget(int angleOffset) {
		int dx = targetX - x;
		int dy = targetY - y;
		if (dx == 0 && dy == 0) return;
		angle = MathUtil.atan2(dy, dx);
		// Adding 360 keeps the remainder non-negative for sums down to -360.
		int desired = (angle + angleOffset + 360) % 360;
		velocityX = speed * Draw.cos(desired) / 100;
		velocityY = speed * Draw.sin(desired) / 100;
		heading = turnToward(360 - desired, heading);
		reachedX = false;
		reachedY = false;
		// Clamps the step to the remaining distance so a straight approach lands exactly on the
		// target. This is skipped when deflected. The flags let moveToTarget snap.
		if (Math.abs(velocityX) > Math.abs(dx) && velocityX * dx > 0 && angleOffset == 0) {
			velocityX = dx;
			reachedX = true;
		}
		if (Math.abs(velocityY) > Math.abs(dy) && velocityY * dy > 0 && angleOffset == 0) {
			velocityY = dy;
			reachedY = true;
		}
	}

	public final void setVelocityAngle(int deg) {
		setVelocity(deg, speed);
	}

	public final void setVelocity(int deg, int magnitude) {
		velocityX = magnitude * Draw.cos(deg) / 100;
		velocityY = magnitude * Draw.sin(deg) / 100;
		heading = turnToward(360 - deg, heading);
	}

	public final int angleToTarget() {
		return angleTo(targetX, targetY, 0);
	}

	public final int angleTo(int tx, int ty, int offset) {
		int dx = tx - x;
		int dy = ty - y;
		// Returns the stored angle rather than calling atan2 on a zero vector.
		if (dx == 0 && dy == 0) return angle;
		return (MathUtil.atan2(dy, dx) + offset + 360) % 360;
	}

	/** Stop against the tile map. Skipped while driven by a path. */
	public final void resolveTileCollision() {
		if (pathId >= 0) return;
		blockedX = false;
		blockedY = false;
		if (velocityX != 0) {
			// Positions use 1536 units per tile. Every column between the leading edge now and
			// after this tick is tested, so a fast mover cannot skip a thin wall. The row comes
			// from the centre y only.
			int row = y / 1536;
			if (velocityX > 0) {
				int fromCol = (x + (hitWidth >> 1)) / 1536;
				int toCol = (x + velocityX + (hitWidth >> 1)) / 1536;
				for (int col = fromCol; col <= toCol; col++) {
					if (StageManager.isBlockedTile(col, row)) {
						// Puts the leading edge flush with the blocking tile: col 3 with hitWidth
						// 512 gives x = 4608 - 256 = 4352.
						x = col * 1536 - (hitWidth >> 1);
						blockedX = true;
						break;
					}
				}
			} else {
				int fromCol = (x - (hitWidth >> 1)) / 1536;
				int toCol = (x + velocityX - (hitWidth >> 1)) / 1536;
				for (int col = fromCol; col >= toCol; col--) {
					if (StageManager.isBlockedTile(col, row)) {
						x = (col + 1) * 1536 + (hitWidth >> 1);
						blockedX = true;
						break;
					}
				}
			}
		}
		if (velocityY != 0) {
			// Uses x after the horizontal correction, so the vertical pass sees the corrected
			// column.
			int col = x / 1536;
			if (velocityY > 0) {
				int fromRow = (y + (hitHeight >> 1)) / 1536;
				int toRow = (y + velocityY + (hitHeight >> 1)) / 1536;
				for (int row = fromRow; row <= toRow; row++) {
					if (StageManager.isBlockedTile(col, row)) {
						y = row * 1536 - (hitHeight >> 1);
						blockedY = true;
						break;
					}
				}
			} else {
				int fromRow = (y - (hitHeight >> 1)) / 1536;
				int toRow = (y + velocityY - (hitHeight >> 1)) / 1536;
				for (int row = fromRow; row >= toRow; row--) {
					if (StageManager.isBlockedTile(col, row)) {
						y = (row + 1) * 1536 + (hitHeight >> 1);
						blockedY = true;
						break;
					}
				}
			}
		}
		// With only one axis blocked, the other axis keeps its sign at full speed, so the mover
		// slides along the wall.
		if (blockedX && !blockedY) {
			if (velocityY != 0) velocityY = velocityY > 0 ? speed : -speed;
			velocityX = 0;
		}
		if (!blockedX && blockedY) {
			if (velocityX != 0) velocityX = velocityX > 0 ? speed : -speed;
			velocityY = 0;
		}
	}

	public final void moveToTarget() {
		if (pathId < 0) {
			if (!blockedX) x += velocityX;
			if (!blockedY) y += velocityY;
		} else {
			if (!blockedX) {
				if (velocityX > 0) {
					if (x < targetX && x + velocityX >= targetX) reachedX = true;
				} else if (velocityX < 0) {
					if (x > targetX && x + velocityX <= targetX) reachedX = true;
				}
				x += velocityX;
			}
			if (!blockedY) {
				if (velocityY > 0) {
					if (y < targetY && y + velocityY >= targetY) reachedY = true;
				} else if (velocityY < 0) {
					if (y > targetY && y + velocityY <= targetY) reachedY = true;
				}
				y += velocityY;
			}
			// Snaps only when both axes arrive in the same call. The flags are cleared every call,
			// so a one-axis arrival is not carried over.
			if (reachedY && reachedX) {
				x = targetX;
				velocityX = 0;
				y = targetY;
				velocityY = 0;
			}
			reachedX = false;
			reachedY = false;
		}
	}

	public int getTileX() {
		return x >> 6;
	}

	public int getTileY() {
		// Example: y = 2048 gives 32 - 16 = 16.
		return (y >> 6) - 16;
	}

	/** Called on arrival at a path node. Subclasses may override. */
	public void onStep() {
	}

	public final void moveToPath(byte pathId, byte step) {
		// A missing node leaves the mover targeting its own position.
		Camera p = NavGrid.getNode(pathId, step);
		if (p != null) {
			targetX = p.x << 6;
			targetY = p.y << 6;
		} else {
			targetX = x;
			targetY = y;
		}
		this.pathId = pathId;
		this.pathStep = step;
		if (mode == 0) mode = 1;
		onEvent((byte) 4, heading);
	}

	public void jumpToPath(byte pathId, byte step) {
		moveToPath(pathId, step);
		onEvent((byte) 5, heading);
	}

	/** Moves toward the target; returns false once it is reached. */
	public final boolean isBlocking() {
		turnToTarget();
		moveToTarget();
		if (x == targetX && y == targetY) {
			onEvent((byte) 0, heading);
			return false;
		}
		return true;
	}

	public Image getImage() {
		return null;
	}

	public final void onMessage(String text, int channel) {
		OverlayRenderer.showMessage(text, this, (byte) channel);
	}

	public void onEvent(byte code1, byte code2) {
	}

	public boolean isSolid() {
		return false;
	}

	public void onHit(GameObject other) {
	}

	public final void setPath(byte id, short step) {
		setPathAt(id, step, 0, 0);
	}

	/** Assign a path and step and aim at that node plus an offset. */
	public final void setPathAt(byte id, short step, int ax, int ay) {
		pathId = id;
		pathStep = step;
		// A missing node leaves the target unchanged.
		Camera p = NavGrid.getNode(id, step);
		if (p != null) {
			targetX = (p.x << 6) + ax;
			targetY = (p.y << 6) + ay;
		}
	}

	/** Launch away from a point, deflected by 30 degrees. */
	public final void launchAt(int tx, int ty) {
		int spread = Game.random.nextInt(2) == 0 ? 30 : -30;
		launch(angleTo(tx, ty, 180 + spread));
	}

	/** Launch at a fixed angle along an arc. */
	public final void launch(int degrees) {
		// A launch already in progress ignores new ones.
		if (launched) return;
		// Arc in numbers: the velocity starts at -320 and gains 64 before each use, so the offsets
		// run -256, -448, -576, -640, -640, -576, -448, -256, 0. The tenth update goes positive,
		// which lands the mover and clears launched.
		bounceVelocity = -320;
		launchAngle = degrees;
		launched = true;
	}

	/** Step the launch arc. Returns {@code true} while airborne. */
	public final boolean updateBounce() {
		bounceVelocity = bounceVelocity + 64;
		bounceOffset += bounceVelocity;
		if (bounceOffset > 0) {
			bounceOffset = 0;
			launched = false;
		}
		setVelocity(launchAngle, 500);
		// Overrides the heading setVelocity just set, so the mover faces opposite its direction of
		// travel.
		heading = GameObject.angleToDirection(360 - (launchAngle + 180) % 360);
		resolveTileCollision();
		moveToTarget();
		return launched;
	}

	/** Draw a frame at the actor's current heading. */
	public final void drawFrame(Graphics g, Viewport anim, int baseFrame, boolean lowPriority) {
		drawFrameAt(g, anim, baseFrame, heading, lowPriority);
	}

	/** Draw a frame at an explicit heading. */
	public final void drawFrameAt(Graphics g, Viewport anim, int baseFrame, int facing, boolean lowPriority) {
		// Example: facing 6 gives offset 2 with transform 2, and facing 10 wraps to 2.
		int dir = facing % FRAME_CYCLE.length;
		drawFrame(g, anim, baseFrame + FRAME_CYCLE[dir], lowPriority, dir > 4 ? 2 : 0);
	}

	/** Draw a frame flipped horizontally depending on which side it faces. */
	public final void drawFlipped(Graphics g, Viewport anim, int baseFrame, boolean lowPriority) {
		// Headings 1 to 4 draw unflipped and the others use transform 2. Headings 3 to 6 use the
		// next frame.
		int transform = heading > 0 && heading < 5 ? 0 : 2;
		int frame = baseFrame + (heading > 2 && heading < 7 ? 1 : 0);
		drawFrame(g, anim, frame, lowPriority, transform);
	}
}
