package unnamed;

// Shooter (4, 19, 36, 37 = volleys of 1 to 4 Sparks): runs its route if it has one, faces the player
// and fires a volley every `rate` frames; the player's aim prefers it
public class Shooter extends CombatUnit {
	public int rate = 45;

	public Shooter(byte v, int x, int y) {
		super(null, x, y, v);
		setup(GameObject.zakoSheet, 16, 24, 256);
		points = 30;
	}

	public void updateLogic() {
		if (!awake()) return;
		if (pathId >= 0) {
			stepPathBlock();
			turnToTarget();
			moveToTarget();
		}
		face();
		volley();
	}

	public final void volley() {
		if (timer == 0) {
			timer = rate;
			fire();
		}
	}

	// type+1 Sparks, 20 degrees apart
	public void fire() {
		for (int i = 0; i <= type; i++) shoot((i * 2 - type) * 10);
	}

	public int getPriority() {
		return 2;
	}
}
