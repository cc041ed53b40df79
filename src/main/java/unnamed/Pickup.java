package unnamed;

// Pickup (17): a medikit. Touching or shooting it heals 4 points (256) and gives 100 bonus. As a linked
// object it appears where the object it belongs to died
public final class Pickup extends CombatUnit {
	private static Viewport icon;

	public Pickup(int x, int y) {
		super(null, x, y, (byte) 17);
		if (icon == null) icon = GameObject.itemSheet.newHandle();
		owner = icon;
		setHitSize(16, 16);
		collidable = true;
	}

	public void updateLogic() {
		if (awake() && overlaps(player)) takeDamage(0);
	}

	public void takeDamage(int amount) {
		removed = true;
		GameObject.player.heal(4);
		GameObject.player.addBonusScore(100);
	}

	public void onAttached(GameObject to) {
		x = to.x;
		y = to.y;
	}

	public boolean isGone() {
		return removed;
	}

	public static void releaseResources() {
		icon = null;
	}
}
