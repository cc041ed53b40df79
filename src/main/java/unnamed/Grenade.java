package unnamed;

// Unlocks the infinite stamina option
public final class Grenade extends ShopItem {

	public final void reset() {
		owned = Player.freeAmmo;
	}

	public final void purchase() {
		Player.freeAmmo = true;
		super.purchase();
	}
}
