package unnamed;

// Door (28 wooden, 44 steel, 45 locked, 35 exit). The player who comes within 40 px of a closed door waits
// until it opens. Wooden (320) and steel (960) doors are shot open; a locked door wakes its linked objects
// when the player arrives and opens once they are all done (levers thrown, guards dead); the exit clears the stage
public class Door extends CombatUnit {
	/**
	 * One closed-door handle is shared by every door; releaseResources drops it.
	 */
	private static Viewport shut;
	private boolean holding;

	public Door(byte v, int x, int y) {
		super(null, x, y, v);
		if (shut == null) shut = GameObject.itemSheet.newHandle();
		owner = shut;
		setHitSize(24, 24);
		// Variant 0 (wooden) has 320; every other variant has 960 unless a subclass overrides it,
		// as Wall does.
		health = v == 0 ? 320 : 960;
		// Only variants 0 and 1 can be shot; the others open through events.
		collidable = v < 2;
		points = 50;
	}

	public void updateLogic() {
		if (!awake()) return;
		// 1600 is 40 px squared. Because holding is set here, the wait starts only once.
		if (!holding && distanceSquared(player) < 1600) {
			holding = true;
			if (type == 4) GameObject.ensureStarted();
			else GameObject.player.onEvent((byte) 2, 1, null);
			// Only a locked door turns visible, and that arms the linksDone check below.
			visible = type == 2;
		}
		if (type == 2 && visible && linksDone()) onDeath();
	}

	// opens: lets the player go and wakes the linked objects
	public void onDeath() {
		// Only a door that actually held the player lets him go.
		if (holding) GameObject.player.tickSlowTimer();
		// This is a fresh handle, so the shared closed-door handle stays with the other doors.
		owner = GameObject.itemSheet.newHandle();
		super.onDeath();
	}

	public static void releaseResources() {
		shut = null;
	}
}
