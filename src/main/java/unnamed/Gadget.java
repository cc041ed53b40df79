/*
 * A shop item tied to Player.unlockedAll: reset reads the flag and purchase sets it.
 */
package unnamed;

// Double ammo
public final class Gadget extends ShopItem {

	public final void reset() {
		owned = Player.unlockedAll;
	}

	public final void purchase() {
		Player.unlockedAll = true;
		super.purchase();
	}
}
