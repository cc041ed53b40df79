/*
 * Shop item for one weapon id: reset reads ownership from Player, and purchase unlocks the weapon,
 * saves weapons, then saves coins.
 */
package unnamed;

public final class Weapon extends ShopItem {
	private byte id;

	public Weapon(byte id) {
		this.id = id;
	}

	public final void reset() {
		owned = Player.hasWeapon(id);
	}

	public final void purchase() {
		Player.unlockSilently(id);
		Player.saveWeapons();
		super.purchase();
	}
}
