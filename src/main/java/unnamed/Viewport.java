package unnamed;

import javax.microedition.lcdui.Graphics;

// playback handle over a shared Sprite: own animation, frame, tick, loop flag and transform
public final class Viewport {
	/**
	 * Freezing stops every handle's animation at once, while frames still draw.
	 */
	private static boolean frozen;
	private final Sprite sprite;
	public int action;
	public boolean loop;
	public boolean started;
	public boolean finished;
	private int frame;
	private int tick;
	private int transform;

	public Viewport(Sprite sprite) {
		this(sprite, 0, true, 0);
	}

	public Viewport(Sprite sprite, int anim, boolean loop, int transform) {
		this.sprite = sprite;
		this.loop = loop;
		this.transform = transform;
		// An action of -1 ensures that setAction restarts even for animation 0.
		action = -1;
		setAction(anim);
	}

	public static void setFrozen(boolean flag) {
		frozen = flag;
	}

	// selects an animation (out of range falls back to 0) and restarts it when it changes
	public final void setAction(int anim) {
		if (anim >= sprite.getAnimationCount()) {
			anim = 0;
		}
		// Selecting the same animation again keeps its frame and tick, so calling this every frame
		// does not restart it.
		if (anim != action) {
			action = anim;
			restart();
		}
	}

	public final void setTransform(int transform) {
		this.transform = transform;
	}

	public final void restart() {
		frame = tick = 0;
		started = finished = false;
	}

	public final void paintStatic(Graphics g, int x, int y) {
		// In each frame row, [0] is the frame-set index and [1] the duration in draws, both read
		// unsigned. An empty animation draws nothing.
		byte f[][] = sprite.getFrames(action);
		if (f.length > 0) {
			// MIDP TRANS_MIRROR (2) is Sprite's mirror-X bit
			Sprite.getFrameSets(sprite)[f[frame][0] & 0xff].draw(g, x, y, (short) (transform == 2 ? 0x2000 : 0));
		}
	}

	public final void draw(Graphics g, int x, int y, int transform) {
		this.transform = transform;
		draw(g, x, y);
	}

	// draws the current frame, then advances one tick: loops or holds the last frame (finished)
	public final void draw(Graphics g, int x, int y) {
		paintStatic(g, x, y);
		byte f[][] = sprite.getFrames(action);
		// A frame with duration d shows for d draws; for example, d=3 advances on the third draw.
		// A duration of 0 or 1 advances on every draw.
		if (frozen || f.length == 0 || ++tick < (f[frame][1] & 0xff)) {
			return;
		}
		tick = 0;
		started = true;
		if (++frame >= f.length) {
			// A non-looping animation holds its last frame and sets finished, which
			// CombatUnit.isGone waits for.
			frame = loop ? 0 : f.length - 1;
			finished = !loop;
		}
	}

	public final void drawWithLoop(Graphics g, int anim, int x, int y, boolean loop, int transform) {
		setAction(anim);
		// loop is set after setAction, which may already have restarted the animation.
		this.loop = loop;
		draw(g, x, y, transform);
	}
}
