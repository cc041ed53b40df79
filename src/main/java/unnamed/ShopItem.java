package unnamed;

import javax.microedition.lcdui.Graphics;

// An item of the weapon shop; buying it saves the coins left
public abstract class ShopItem {
	public boolean owned;

	public abstract void reset();

	public void purchase() {
		owned = true;
		Player.saveCoins();
	}

	public final boolean isLocked() {
		return !owned;
	}

	public final void draw(Graphics g, String name, int x, int y, int anchor, boolean dim) {
		Draw.drawText(g, name, x, y, anchor, MenuScreen.fonts[dim ? 2 : 0]);
	}
}
