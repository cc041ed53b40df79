package unnamed;

import javax.microedition.lcdui.Graphics;

// An actor that holds the player as its target, with its hit points in health;
// animation 0 loops, animation 1 (death, opening, throw) plays once.
public abstract class CombatUnit extends Mover {
	public GameObject player;
	public byte type;
	public byte kind;
	public byte variant;
	public int anim;
	public int timer;
	public int points = 20;

	public CombatUnit(GameObject target, int x, int y, byte type) {
		super(x, y);
		player = target;
		this.type = type;
	}

	public final void setup(Sprite sheet, int w, int h, int hp) {
		owner = sheet.newHandle();
		setHitSize(w, h);
		health = hp;
		collidable = true;
	}

	// counts the timer down; true once the unit has been on screen
	public final boolean awake() {
		// Doors, pads and fans pass a null target, so it is bound here on their first update.
		if (player == null) player = GameObject.player;
		if (timer > 0) timer--;
		return dying;
	}

	// dies (or opens): stops colliding, scores, wakes its linked objects
	public void onDeath() {
		// Setting both removed and visible marks this unit as done for a parent's linksDone.
		removed = true;
		collidable = false;
		visible = true;
		anim = 1;
		GameObject.player.addScore(points);
	}

	public boolean isGone() {
		// A removed unit stays until its one-shot animation finishes or it is far off screen.
		return removed && (owner == null || owner.finished || isVeryFarFromScreen());
	}

	// runs its route, or at the target; touching the target calls onTouch
	public final void chase() {
		// While bounced back it only flies the bounce; route, tile collision and touch are
		// skipped.
		if (launched) {
			updateBounce();
			return;
		}
		// A pathId below 0 means there is no route, so it heads straight at the target.
		if (pathId >= 0) stepPathBlock();
		else setTargetTo(player);
		turnToTarget();
		resolveTileCollision();
		moveToTarget();
		if (overlaps(player)) onTouch(player);
	}

	// hurts the target and bounces back off it
	public void onTouch(GameObject p) {
		p.hit(64, this);
		launchAt(p.x, p.y);
	}

	public final void face() {
		heading = GameObject.angleToDirection(360 - angleTo(player.x, player.y, 0));
	}

	// fires a Spark at the target, turned by offset degrees
	public final void shoot(int offset) {
		// Positions are in 1/64 px, hence the >> 6. The Spark starts 16 px above the unit.
		Spark s = (Spark) GameObject.spawnObject(39, x >> 6, (y >> 6) - 16);
		s.setTargetTo(player);
		s.steerToTarget(offset);
	}

	// every linked object is dead or used
	public final boolean linksDone() {
		// No links counts as done. A link is done once it is removed or visible (used).
		for (int i = 0; linkedObjects != null && i < linkedObjects.length; i++) {
			if (!linkedObjects[i].removed && !linkedObjects[i].visible) return false;
		}
		return true;
	}

	public void paintSelf(Graphics g) {
		// The shadow is drawn only while the unit is alive.
		if (!removed) drawFrame(g, GameObject.shadowFrame);
		// Animation 1 plays once. Headings above 4 draw mirrored (transform 2). bounceOffset is
		// converted to pixels.
		drawFrame(g, owner, anim, anim != 1, heading > 4 ? 2 : 0, bounceOffset >> 6);
	}
}
