/*
 * A byte state drives both tick and paintScreen: 0 runs the splash, 1 the title list, 2 the game
 * menu, 3 the options and 4 the help pages. Any nonzero id, the no-argument constructor included,
 * starts at the title list, and only id 0 starts at the splash.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Boot (splash, sound question, logo), then the title menu: game menu, options, help and exit
public final class TitleScreen extends MenuScreen {
	private static final byte[][] titleLines = { {1, 5, 6, 4}, {-1, -5, -6, -4} };
	private byte state;

	public TitleScreen() {
		this(1);
	}

	public TitleScreen(int id) {
		if (id != 0) {
			state = 1;
			setItems(-1, titleLines);
		}
	}

	public final void enter() {
		// Resources, settings and saved data load only on the first entry; every entry stops the
		// sound.
		if (player == null) {
			player = new SoundPlayer();
			loadResources();
			loadMenuImages();
			loadSettings();
			StageManager.loadMapState();
			Player.loadWeapons();
			Player.loadScores();
			Player.loadCoins();
			Player.loadShopImages();
		}
		player.stopAll(true);
	}

	public final void tick() {
		switch (state) {
		case 0:
			if (KeyState.isJustPressed(0x20000)) SplashScreen.markAudioReady();
			if (KeyState.isJustPressed(0x40000)) SplashScreen.markAudioFailed();
			// The splash reports 1 to unmute at volume 4, 2 to mute, and 3 to leave for the title
			// list.
			switch (SplashScreen.update()) {
			case 1:
				if (player.volume == 0) player.setVolume(4);
				break;
			case 2:
				player.setVolume(0);
				break;
			case 3:
				state = 1;
				setItems(-1, titleLines);
			}
			return;
		case 1:
			switch (updateItems()) {
			case 0:
				state = 2;
				setItems(-1, menuLines);
				break;
			case 1:
				state = 3;
				layoutMenu();
				break;
			case 2:
				state = 4;
				resetHelp();
				break;
			case 3:
				release();
			}
			return;
		case 2: {
			int choice = updateItems();
			// Choices 0 and 1 open screens 4 and 5, and choice 2 opens screen 7; other results
			// keep the menu.
			if (choice >= 0 && choice < 3) setScreen(choice == 2 ? 7 : choice + 4);
			break;
		}
		case 3:
			updateMenu();
			break;
		case 4:
			updateHelp();
			Draw.panView(KeyState.isHeld(KeyState.DOWN), KeyState.isHeld(KeyState.UP));
		}
		// States 0 and 1 return earlier, so this back key only leaves states 2 to 4; options are
		// saved first, and state - 2 (help gives 2) goes to setItemsAt.
		if (KeyState.isJustPressed(262144)) {
			if (state == 3) saveSettings();
			setItemsAt(-1, titleLines, state - 2);
			state = 1;
		}
	}

	public final void paintScreen(Graphics g) {
		if (state == 0) {
			SplashScreen.draw(g, 240, 320);
			return;
		}
		if (state == 4) {
			drawHelpPage(g);
		} else {
			drawMenuBackground(g);
			draw(g);
			if (state == 3) drawMenu(g);
			if (state == 1) setKeys(0, -1);
		}
		drawKeyHints(g);
	}

	public final void exit() {
	}

	public final void onPause() {
	}

	public final void onResume() {
	}

	public final boolean isFinished() {
		return true;
	}

	public final void paintPaused(Graphics g) {
		paintScreen(g);
	}
}
