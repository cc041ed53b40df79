package unnamed;

// Grunt (1, 2, 6, 15, 18, 33; the type sets its speed): once seen it runs its route or at the player,
// hurts on touch and bounces back; can be struck in melee
public class Walker extends CombatUnit {
	public Walker(int type, int x, int y) {
		super(null, x, y, (byte) type);
		setup(GameObject.zakoSheet, 16, 24, 320);
		speed = 96 + (type << 2);
	}

	public void updateLogic() {
		if (awake()) chase();
	}

	public boolean isFlag() {
		return true;
	}
}
