/*
 * Runs a shop screen as a three-state machine held in static fields: state 0 is the item list, 1
 * is one item's detail page and 2 is a buy prompt. init builds the item objects on first use and
 * resets the selection, so it must run before update or render touch items. update reads keys for
 * the current state and returns false only when key 262144 is pressed in the list; render draws
 * whatever that state needs. The fields selected, detailText and canAfford carry choices from
 * update to render.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shop screen.
 *
 * <p>A list view and a detail view where the player can buy items for money, followed by a confirmation prompt.
 */
public final class WeaponShop implements Game {
	/**
	 * Item names. The first six come from {@link Player#weaponNames}.
	 */
	private static final String[] weaponNames = { Player.weaponNames[5], Player.weaponNames[6], Player.weaponNames[7], Player.weaponNames[8],
			Player.weaponNames[9], Player.weaponNames[10], "Gấp đôi đạn", "Thể lực vô hạn" };
	/**
	 * Indexed in parallel with weaponNames, weaponPrices and the cases in init, so a new item
	 * needs an entry in all four places.
	 */
	private static final String[] weaponDescriptions = {
			"<L>Giá: $2000|Súng lục đạn vô hạn của AMS.|Sức mạnh-96 Tầm bắn-50|Tốc độ bắn-192",
			"<L>Giá: $3000|Tiểu liên vàng đạn vô hạn do Nga sản xuất.|Sức mạnh-80 Tầm bắn-40|Tốc độ bắn-128",
			"<L>Giá: $3000|Shotgun vàng đạn vô hạn do Ý sản xuất.|Sức mạnh-192 Tầm bắn-80|Tốc độ bắn-640",
			"<L>Giá: $5000|Súng trường tấn công vàng đạn vô hạn do Trung Quốc sản xuất.|Sức mạnh-128 Tầm bắn-30|Tốc độ bắn-112",
			"<L>Giá: $5000|Súng phóng lựu vàng đạn vô hạn do Nam Phi sản xuất.|Sức mạnh-256 Tầm bắn-30|Tốc độ bắn-384",
			"<L>Giá: $10000|Súng máy đạn vô hạn do Mỹ sản xuất.|Hoàn thành trò chơi mà không chết để mở khóa khẩu súng này.|Sức mạnh-128 Tầm bắn-60|Tốc độ bắn-112",
			"<L>Giá: $5000|Tăng gấp đôi giới hạn đạn vĩnh viễn.", "<L>Giá: $2000|Mở khóa thể lực vô hạn trong menu tùy chọn. Khi bật tùy chọn này, chạy và ra đòn sẽ không làm giảm thể lực." };
	/**
	 * Deducted from Player.gameCoin when a purchase is confirmed.
	 */
	private static final int[] weaponPrices = { 2000, 3000, 3000, 5000, 5000, 10000, 5000, 2000 };
	private static byte selected;
	private static int scrollOffset;
	/**
	 * Equals the item count, so every row fits: with selected in 0..7 the checks against
	 * scrollOffset + 7 never move scrollOffset away from 0.
	 */
	private static final int VISIBLE_ROWS = weaponNames.length;
	private static ShopItem[] items = null;
	/**
	 * 0 = list, 1 = detail, 2 = purchase prompt.
	 */
	private static byte state;
	private static String[] detailText;
	private static boolean canAfford = false;

	/**
	 * Items are built only once; later calls reuse them and only call reset on each one, then
	 * return to the first row of the list.
	 */
	public static void init() {
		if (items == null) {
			items = new ShopItem[weaponNames.length];
			for (int i = 0; i < items.length; i++) {
				switch (i) {
				case 0:
					items[i] = new Weapon((byte) 2);
					break;
				case 1:
					items[i] = new Weapon((byte) 5);
					break;
				case 2:
					items[i] = new Weapon((byte) 8);
					break;
				case 3:
					items[i] = new Weapon((byte) 11);
					break;
				case 4:
					items[i] = new Weapon((byte) 14);
					break;
				case 5:
					items[i] = new Weapon((byte) 15);
					break;
				case 6:
					items[i] = new Gadget();
					break;
				case 7:
					items[i] = new Grenade();
					break;
				}
			}
		}
		selected = 0;
		scrollOffset = 0;
		for (int i = 0; i < items.length; i++) {
			items[i].reset();
		}
		state = 0;
	}

	public static boolean update(Updatable u) {
		switch (state) {
		case 0:
			if (KeyState.isJustPressed(KeyState.UP)) {
				// Wraps from the top to the bottom: selected 0 becomes -1, then 7, then 7 % 8 = 7.
				selected--;
				selected += items.length;
				selected %= items.length;
				if (selected < scrollOffset) {
					scrollOffset = selected;
				} else if (selected > scrollOffset + VISIBLE_ROWS - 1) {
					scrollOffset = selected - VISIBLE_ROWS + 1;
				}
			} else if (KeyState.isJustPressed(KeyState.DOWN)) {
				// Wraps from the bottom to the top: 7 + 1 = 8 and 8 % 8 = 0.
				selected++;
				selected %= items.length;
				if (selected < scrollOffset) {
					scrollOffset = selected;
				} else if (selected > scrollOffset + VISIBLE_ROWS - 1) {
					scrollOffset = selected - VISIBLE_ROWS + 1;
				}
			}
			// Key 131072 does nothing here, and key 262144 returns false to leave the shop.
			if (KeyState.isJustPressed(131072)) {
			} else if (KeyState.isJustPressed(262144)) {
				return false;
			} else if (KeyState.isJustPressed(KeyState.FIRE)) {
				// Wraps the description to the 210-pixel text width used by renderDetail, and
				// starts its scroll from the top.
				state = 1;
				Draw.resetScroll();
				detailText = Draw.wrapText(weaponDescriptions[selected], 210, MenuScreen.fonts[1]);
			}
			break;
		case 1:
			if (KeyState.isJustPressed(KeyState.LEFT)) {
				selected--;
				MenuScreen.setArrowIdle((byte) 2);
				selected += items.length;
				selected %= items.length;
				detailText = Draw.wrapText(weaponDescriptions[selected], 210, MenuScreen.fonts[1]);
				Draw.resetScroll();
			}
			// Adding items.length before the modulo changes nothing for the result; 7 + 1 + 8 =
			// 16, and 16 % 8 = 0.
			if (KeyState.isJustPressed(KeyState.RIGHT)) {
				selected++;
				MenuScreen.setArrowIdle((byte) 3);
				selected += items.length;
				selected %= items.length;
				detailText = Draw.wrapText(weaponDescriptions[selected], 210, MenuScreen.fonts[1]);
				Draw.resetScroll();
			}
			// Holding up or down scrolls the wrapped description.
			Draw.panView(KeyState.isHeld(KeyState.DOWN), KeyState.isHeld(KeyState.UP));
			if (KeyState.isJustPressed(131072)) {
			} else if (KeyState.isJustPressed(262144)) {
				// Gives max(0, selected - 7), which is 0 for every index.
				scrollOffset = selected - VISIBLE_ROWS + 1;
				if (scrollOffset < 0) scrollOffset = 0;
				state = 0;
			} else if (KeyState.isJustPressed(KeyState.FIRE) && !items[selected].owned && selected != 5) { // the sixth is unlocked by Player.unlockBonusWeapon
				canAfford = Player.gameCoin >= weaponPrices[selected];
				state = 2;
			}
			break;
		case 2:
			// When the price is covered, key 131072 pays and buys and key 262144 cancels; when it
			// is not, only key 131072 dismisses the prompt. Every path leads back to the detail
			// page.
			if (canAfford) {
				if (KeyState.isJustPressed(131072)) {
					Player.gameCoin -= weaponPrices[selected];
					items[selected].purchase();
					state = 1;
				} else if (KeyState.isJustPressed(262144)) {
					state = 1;
				}
			} else if (KeyState.isJustPressed(131072)) {
				state = 1;
			}
		}
		return true;
	}

	public static void render(Graphics g, int uiY) {
		switch (state) {
		case 0:
			renderList(g, 30, uiY);
			return;
		case 1:
			renderDetail(g, 120, uiY);
			return;
		// The prompt is drawn over the detail page, which stays visible behind it.
		case 2: {
			renderDetail(g, 120, uiY);
			int x = 120;
			String warning = "  Không đủ tiền  ";
			int warningWidth = Draw.boxWidthFor(MenuScreen.fonts[1].measureWidth(warning));
			if (x < warningWidth) x = warningWidth;
			// The panel is at least 120 wide, or as wide as the box around the warning text. It is
			// centered as (240 - x) >> 1, because the subtraction binds tighter than the shift: a
			// width of 120 gives 60.
			OverlayRenderer.drawPanel(g, 240 - x >> 1, 80, x, 160, 0);
			g.setColor(0);
			// Fills a strip one font line high at the bottom of the 320-pixel screen, behind the
			// soft-key labels.
			Draw.fillRect(g, 0, 320 - (UiMetrics.fontHeight + 2), 239, UiMetrics.fontHeight + 2 - 1);
			g.setColor(16777215);
			if (canAfford) {
				Draw.drawText(g, "Xác nhận mua?", 120, 86, 17, MenuScreen.fonts[1]);
				Draw.drawText(g, "Có", 10, 318, 36, MenuScreen.fonts[1]);
				Draw.drawText(g, "Không", 230, 318, 40, MenuScreen.fonts[1]);
			} else {
				Draw.drawText(g, "Không đủ tiền", 120, 86, 17, MenuScreen.fonts[1]);
				Draw.drawText(g, "Có", 10, 318, 36, MenuScreen.fonts[1]);
			}
			MenuScreen.setKeys(-1, -1);
			break;
		}
		}
	}

	/**
	 * Rows sit fontHeight apart; the selected row is drawn with the last flag set to false and a
	 * red 6x6 square just left of the text.
	 */
	private static void renderList(Graphics g, int x, int y) {
		for (int i = scrollOffset; i < scrollOffset + VISIBLE_ROWS; i++) {
			if (i == selected) {
				items[selected].draw(g, weaponNames[selected], x, y + UiMetrics.fontHeight * (i - scrollOffset), 20, false);
				g.setColor(16711680);
				Draw.fillRect(g, x - 3 - 6, y + UiMetrics.fontHeight * (i - scrollOffset) + UiMetrics.halfLine - 3, 6, 6);
			} else {
				items[i].draw(g, weaponNames[i], x, y + UiMetrics.fontHeight * (i - scrollOffset), 20, true);
			}
		}
		MenuScreen.drawArrow(g, (byte) 0, 120, y - 12);
		MenuScreen.drawArrow(g, (byte) 1, 120, y + VISIBLE_ROWS * UiMetrics.fontHeight + 12);
	}

	private static void renderDetail(Graphics g, int x, int uiY) {
		// The title color depends on whether the item is locked.
		int titleColor = items[selected].isLocked() ? 11184810 : 52352;
		Draw.drawOutlinedText(g, weaponNames[selected], x, uiY, 17, titleColor, titleColor, MenuScreen.fonts[2]);
		g.setColor(16774539);
		items[selected].draw(g, weaponNames[selected], x, uiY, 17, false);
		MenuScreen.drawArrow(g, (byte) 2, 10, uiY + (UiMetrics.lineHeight >> 1));
		MenuScreen.drawArrow(g, (byte) 3, 230, uiY + (UiMetrics.lineHeight >> 1));
		// The panel is 220 by 144 and starts below the header, and the text area inside it is 210
		// by 120, which matches the wrap width.
		int detailTop = uiY + (UiMetrics.minHeight + 10);
		OverlayRenderer.drawPanel(g, 10, detailTop, 220, 144, 0);
		g.setColor(16774539);
		Draw.drawLines(g, detailText, 15, detailTop + 12, 210, 120, MenuScreen.fonts[1]);
		if (Draw.canScrollUp) {
			MenuScreen.drawArrow(g, (byte) 0, 120, detailTop);
		}
		if (Draw.canScrollDown) {
			MenuScreen.drawArrow(g, (byte) 1, 120, detailTop + 144);
		}
		if (state != 2) {
			// Unowned items show a blinking prompt that is visible for 400 ms and hidden for 400
			// ms; owned items show a steady label. Neither is shown while the prompt is open.
			if (items[selected].owned || System.currentTimeMillis() / 400L % 2L == 0L) {
				Draw.drawText(g, items[selected].owned ? "<Đã mua>" : "<Nhấn xác nhận để mua>", x, 320 - UiMetrics.minHeight - 10, 17, MenuScreen.fonts[1]);
			}
		}
	}
}
