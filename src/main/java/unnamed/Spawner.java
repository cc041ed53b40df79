package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Holds the player for a wave (Player.onEvent), one at a time; the player releases it when the wave is over.
// Its .obj2 tail is two bytes, kind and variant
public abstract class Spawner extends CombatUnit {
	public static Spawner active;

	public Spawner(byte type, int x, int y) {
		super(null, x, y, type);
		setHitSize(24, 24);
	}

	public void readState(DataInputStream in) throws IOException {
		kind = in.readByte();
		variant = in.readByte();
	}

	// event 0: until `value` kills of its children; 1: until the boss has `value` health or less; 2: until ticked
	public final void hold(int event, int value) {
		active = this;
		visible = true;
		GameObject.player.onEvent((byte) event, value, this);
	}

	public void release() {
		if (active == this) active = null;
		removed = true;
	}

	public static void reset() {
		active = null;
	}
}
