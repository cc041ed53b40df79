/*
 * Runs a byte-coded state machine that drives the menus, stage loading, gameplay, pause,
 * equipment, shop, results, story scroll and staff roll. tick advances the current state once per
 * frame, and paintScreen draws whichever state tick left behind, so both switches must use the
 * same state numbers. Menu states share the inherited item list: setItems or setItemsAt fills it,
 * and updateItems reports the chosen index, with 1000 leading back out. onPause replaces that list
 * with the resume menu and parks the state in savedState. isFinished later restores the state, and
 * restoreState rebuilds the list that was overwritten.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EndingScreen extends MenuScreen implements Updatable {
	
	/**
	 * Current screen state read by tick and paintScreen. It stays 0 (NewStage) unless a
	 * constructor sets it, so the first tick then starts loading a stage.
	 */
	private byte state;
	/**
	 * State to return to when the resume menu opened by onPause is dismissed.
	 */
	private byte savedState;
	
	/**
	 * Every menu table has two rows, and the second row holds the first row's values negated. The
	 * tables are passed as they stand to the inherited item setters.
	 */
	private static final byte[][] difficultyLines = { {15, 16, 17}, {-15, -16, -17} };
	private static final byte[][] newGameLines = { {12, 13}, {-12, -13} };
	/**
	 * pauseLines has four items and shopPauseLines has five, so pause choice 4 (the shop) exists
	 * only with shopPauseLines.
	 */
	private static final byte[][] pauseLines = { {42, 43, 05, 06}, {-42, -43, -05, -06} };
	private static final byte[][] shopPauseLines = { {42, 43, 05, 06, 9}, {-42, -43, -05, -06, -9} };
	/**
	 * Pause table chosen per stage in tick state 0. Every later rebuild of the pause menu reads
	 * it.
	 */
	private static byte[][] activePauseLines = shopPauseLines;

	/**
	 * Boss card for the current stage. It is set in state 5 and drawn in state 6.
	 */
	private Viewport cardSprite;
	private Viewport cardBackground;
	/**
	 * Sheet loaded from the stage-name data. Frame 0 becomes cardBackground, and boss cards use
	 * frames from 1 upward.
	 */
	private Sprite stageData;
	private Viewport arrowSprite;
	/**
	 * Countdown shared by the stage card (50 ticks) and the staff roll (a 20-tick lead-in, then
	 * lineDuration ticks per line).
	 */
	private int timer;
	/**
	 * The story text is static, so it is loaded and wrapped once for all instances. scrollOffset
	 * is its vertical draw position, and storyHeight is the capped pixel height of its clip
	 * window.
	 */
	private static String[] storyLines;
	private static int scrollOffset;
	private static int storyHeight;

	private Viewport staffBackground;
	private Viewport staffFrame;
	private Viewport bodyFrame;
	private Viewport legFrame;
	private Viewport shadowSprite;
	private String[] staffLines;
	/**
	 * Ticks each staff line stays on screen: 640 divided by the number of lines. For example, 8
	 * lines give 80 ticks each, so the roll lasts about 640 ticks after the lead-in.
	 */
	private int lineDuration;
	private int lineIndex;
	private Image endingImage;
	/**
	 * Scroll of the tiled ending image in 1/64-pixel units, kept between -10240 and 0.
	 */
	private int staffScroll;
	/**
	 * Staff roll phase: 0 is the lead-in, and 1 shows the text lines.
	 */
	private byte phase;
	
	public EndingScreen() {
		cardSprite = null;
		cardBackground = null;
		stageData = null;
		arrowSprite = null;
		timer = 0;
	}
	
	/**
	 * Entry value 4 starts story mode, 5 opens the stage selector and 7 opens the weapon shop. Any
	 * other value leaves state at 0, so the first tick begins loading a stage.
	 */
	public EndingScreen(int state) {
		this.cardSprite = null;
		this.cardBackground = null;
		this.stageData = null;
		this.arrowSprite = null;
		this.timer = 0;
		switch (state) {
		case 4:
			GameObject.stageMode = false;
			// With the cursor unset, this goes straight to difficulty selection. Otherwise it
			// shows the new-game list, whose second item leads to the saved-stage menu (state 11).
			if (StageManager.isCursorUnset()) {
				this.state = 7;
				setItemsAt(14, difficultyLines, 1);
			} else {
				setItemsAt(-1, newGameLines, 1);
				this.state = 10;
			}
			Player.initSettings();
			break;
		case 5:
			GameObject.stageMode = true;
			this.state = 24;
			Player.initSettings();
			break;
		case 7:
			WeaponShop.init();
			this.state = 27;
			break;
		}
		player.setEnabled(true);
	}
    
    // ---- Primary update loop -------------------------------------------------
    
    public final void tick() {
        switch (state) {
        default:
            return;
        case 0: /* NewStage */
            // Enters the stage and starts a scroll with zero speed. Loading then proceeds in state
            // 1 before the scroll speed is set.
            StageManager.enterStage();
            startScroll(0, false);
            setScrollSpeed(0, 0);
            state = 1;
            // Nightmare stages use the four-item pause menu, so the shop cannot be reached there.
            activePauseLines = StageManager.isNightmareStage() ? pauseLines : shopPauseLines;
            return;
        case 1: /* LoadStage */       // Load and init level
            // Loading runs one step per tick, so frames keep being painted; paintScreen shows the
            // loading screen in states 0, 1 and 5.
            if (StageManager.isLoading()) {
                StageManager.loadNextStep();
            } else {
                state = 5; // Stage name scroll
                setScrollSpeed(0, 5);
            }
            return;
        case 2: /* Gameplay */
            // A pending track skip takes the whole update. Otherwise objects advance only while
            // the stage is not paused, and an active quick-time event replaces the normal object
            // update.
            if (AudioController.shouldSkipTrack()) {
            	AudioController.skipTrack();
            } else if (!StageManager.isPaused()) {
                if (QuickTimeEvent.isActive()) {
                    QuickTimeEvent.update();
                } else {
                    GameObject.updateObjects();
                }
            }
            // Sprites and the HUD update even while the stage is paused.
            SpriteManager.update();
            HudRenderer.update();
            // Each branch ends by unloading the stage, so the next state must either load a new
            // stage or leave gameplay.
            if (GameObject.isPaused()) {
                // A nightmare stage hands StageManager state 19 and restarts at NewStage. The
                // ending stage goes to the staff roll. Any other stage resets map state, credits
                // progress and shows the saved-stage menu.
                if (StageManager.isNightmareStage()) {
                    StageManager.setState(19);
                    state = 0;
                } else if (StageManager.isEndingStage()) {
                    loadStaffRoll();
                    state = 18;
                } else {
                	StageManager.resetMapState();
                    state = 11;
                    StageManager.advanceProgress(true);
                }
                StageManager.unloadStage();
            } else if (KeyState.isJustPressed(KeyState.FIRE_KEYS) && GameObject.isStageReady()) {
                if (GameObject.stageMode) {
                	// In stage mode, a recorded score opens the result menu (25); otherwise play
                	// returns to the stage selector.
                	if (Player.recordScore()) state = 25;
                	else state = 24;
                } else if (GameObject.isStageDone()) {
                    // The argument re-reads isStageDone, which this branch has just seen true, so
                    // it normally passes false. The last else branch, by the same reading, passes
                    // true.
                    StageManager.advanceProgress(!GameObject.isStageDone());
                    state = 11;
                } else if (StageManager.isFinalStage()) {
                	// An unfinished final stage chooses an ending and restarts at NewStage instead
                	// of showing the saved-stage menu.
                	StageManager.chooseEnding();
                	state = 0;
                } else {
                    StageManager.advanceProgress(!GameObject.isStageDone());
                    state = 11;
                }
                StageManager.unloadStage();
            }
            // Pausing with key mask 262144 is refused while the stage is timing and on ending or
            // wakeup stages. onPause uses the same test.
            if (KeyState.isJustPressed(262144) && !GameObject.isStageTiming() && !StageManager.isEndingStage() && !StageManager.isWakeupStage()) {
                GameObject.stopSounds();
                setItems(41, StageManager.isNightmareStage() ? pauseLines : activePauseLines);
                state = 3;
                player.setEnabled(false);
            }
            if (KeyState.isJustPressed(131072)) return;
            return;
        case 3:
        	player.setEnabled(true);
            // Results 0 and 1000 both resume gameplay and unfreeze the viewport. The other results
            // open quit confirmation, settings, help or the shop, and each of those returns here
            // with the cursor on the item that opened it.
            switch (updateItems()) {
            case 0:
                GameObject.finishStage();
                state = 2;
                Viewport.setFrozen(false);
                break;
            case 1:
                state = 28;
                setItemsAt(43, yesNoLines, 1);
                break;
            case 2:
                layoutMenu();
                state = 20;
                break;
            case 3:
                resetHelp();
                state = 21;
                break;
            case 4:
            	WeaponShop.init();
            	state = 30;
            	break;
            case 1000:
                GameObject.finishStage();
                state = 2;
                Viewport.setFrozen(false);
                break;
            }
            // Right opens equipment from pause except on nightmare stages. paintScreen matches
            // this by drawing the arrow only outside nightmare stages.
            if (!StageManager.isNightmareStage() && KeyState.isJustPressed(KeyState.RIGHT_KEYS)) {
                state = 15;
                Player.beginEquipScreen();
            }
            return;
        case 4:
            return;
        case 5: /* ScrollName */
            updateScroll();
            if (!isScrolling()) {
                // A boss index of -1 means no card, so gameplay and stage music start at once.
                // Otherwise the card uses frame bossIndex + 1 because frame 0 is cardBackground;
                // for example, boss 2 uses frame 3.
                int bossIndex = StageManager.getBossIndex();
                if (StageManager.getBossIndex() == -1) {
                    state = 2; // Gameplay
                    player.playMusic(StageManager.getStageGroup(), true);
                } else {
                    cardSprite = stageData.newHandleAt(bossIndex + 1, true, 0);
                    timer = 50;
                    state = 6; // Stage card
                }
            }
            return;
        case 6: /* StageCard */
            if (timer > 0) timer--;
            // The card ends after 50 ticks or on any key press.
            if (timer == 0 || KeyState.anyJustPressed()) {
                state = 2; // Gameplay
                player.playMusic(StageManager.getStageGroup(), true);
            }
            return;
        case 7: {
            int choice;
            // Choices 0 to 2 become the game mode. Stage mode then loads at once, while the other
            // mode asks the yes/no question of state 8.
            switch (choice = updateItems()) {
			case 0:
			case 1:
			case 2:
	            GameObject.setGameMode(choice);
	            if (GameObject.stageMode) {
	            	state = 0; // New stage
	            } else {
	            	setItemsAt(44, yesNoLines, 1);
	            	state = 8;
	            }
	            return;
			// Backing out returns to the stage selector in stage mode, and to the main menu
			// otherwise.
			case 1000:
				if (GameObject.stageMode) {
					state = 24;
					return;
				}
				state = 9;
				setItems(-1, menuLines);
			}
            return;
        }
        case 8:
        	int choice;
        	// Both answers set a StageManager state (15 or 19). The shared block below then
        	// overwrites the state 0 written here and moves to the story scroll.
        	switch (choice = updateItems()) {
			case 0:
				StageManager.setState(15);
				state = 0;
				break;
			case 1:
				StageManager.setState(19);
				state = 0;
				break;
			case 1000:
				state = 7;
            	// Backing out reopens the difficulty menu with the cursor on the current mode.
            	setItemsAt(14, difficultyLines, GameObject.gameMode);
            	break;
			}
			// Negative results and 1000 skip this block. The story starts below its window: with
			// storyHeight 280, scrollOffset starts at (320 + 280) >> 1 = 300.
			if (choice >= 0 && choice != 1000) {
				Draw.resetScroll();
				scrollOffset = (320 + storyHeight) >> 1;
				state = 32;
			}
            return;
        case 9:
            // Main menu: 0 starts story mode as the constructor's case 4 does, 1 opens the stage
            // selector with a reset cursor, 2 opens the weapon shop, and backing out switches to
            // screen 8.
            switch (updateItems()) {
            case 0:
                GameObject.stageMode = false;
                if (StageManager.isCursorUnset()) {
                    state = 7;
                    setItemsAt(14, difficultyLines, 1);
                } else {
                    setItemsAt(-1, newGameLines, 1);
                    state = 10;
                }
                Player.initSettings();
                return;
            case 1:
            	GameObject.stageMode = true;
                state = 24;
                StageManager.resetCursor();
                Player.initSettings();
                return;
            case 2:
            	WeaponShop.init();
            	state = 27;
            	return;
            case 1000:
            	MenuScreen.setScreen(8);
            }
            return;
        case 10:
            // New-game list: 0 asks for confirmation in state 23, and 1 continues to the
            // saved-stage menu.
            switch (updateItems()) {
            case 0:
                state = 23;
                setItemsAt(29, yesNoLines, 1);
                return;
            case 1:
                state = 11;
                return;
            case 1000:
                state = 9;
                setItems(-1, menuLines);
            }
            return;
        case 11:
            // Saved-stage menu: fire or mask 0x20000 loads the stage, mask 262144 returns to the
            // main menu, and right opens equipment.
            StageManager.refreshState();
            if (KeyState.isJustPressed(KeyState.FIRE_KEYS | 0x20000)) {
                state = 0; // NewStage
                return;
            }
            if (KeyState.isJustPressed(262144)) {
                state = 9;
                setItems(-1, menuLines);
                return;
            }
            if (KeyState.isJustPressed(KeyState.RIGHT_KEYS)) {
                state = 14;
                Player.beginEquipScreen();
            }
            return;
        case 14: /* Equip */
        	// updateEquipScreen returns true when the screen closes. Play then returns to the
        	// stage selector or the saved-stage menu, depending on stageMode.
        	if (Player.updateEquipScreen()) {
        		if (GameObject.stageMode) {
	                state = 24;
	            } else {
	                state = 11;
	            }
	            return;
        	}
            return;
        case 15:
        	// Equipment opened from pause returns to the pause menu.
        	if (Player.updateEquipScreen()) {
                setItems(41, activePauseLines);
                state = 3;
            }
            return;
        case 16:
        	// Results lead to the stats page (29), which switches to screen 3 on a key press.
        	if (Player.updateResult()) {
        		state = 29;
        		Player.resetScoreRows();
        	}
            return;
        case 17:
            return;
        case 18:
        	// After the roll, an unlocked bonus weapon shows its card first; either way the
        	// results follow. The roll's resources are released in both cases.
        	if (updateStaffRoll()) {
        		if (Player.unlockBonusWeapon()) state = 19; // Bonus weapon
                else {
                    state = 16;
                    Player.startResults(Player.hasNewHighScore());
                }
        		releaseStaffRoll();
        	}
            return;
        case 19: /* Bonus weapon */
            if (Player.updateWeaponCard()) {
                 state = 16;
                 Player.startResults(Player.hasNewHighScore());
            }
            return;
        case 20:
            updateMenu();
            // Leaving settings saves them and puts the pause cursor back on item 2, the item that
            // opened settings.
            if (KeyState.isJustPressed(262144)) {
                setItemsAt(41, activePauseLines, 2);
                state = 3;
                saveSettings();
                return;
            }
            return;
        case 21: /* Help */
            updateHelp();
            // Help pans while up or down is held. Leaving puts the pause cursor on item 3.
            Draw.panView(KeyState.isHeld(KeyState.DOWN_KEYS), KeyState.isHeld(KeyState.UP_KEYS));
            if (KeyState.isJustPressed(262144)) {
                setItemsAt(41, activePauseLines, 3);
                state = 3;
                return;
            }
            return;
        case 22:
            return;
        case 23:
            // Confirmation: yes goes to difficulty selection, while no or back returns to the
            // new-game list.
            switch (updateItems()) {
			case 0:
				state = 7;
				setItemsAt(14, difficultyLines, 1);
				return;
			case 1:
			case 1000:
				state = 10;
				setItemsAt(-1, newGameLines, 1);
            }
            return;
        case 24:
        	// Stage selector: updateCursorInput returns true once a stage is picked, which leads
        	// to difficulty selection. Right resets settings and opens equipment.
        	if (StageManager.updateCursorInput()) {
        		state = 7;
        		setItemsAt(14, difficultyLines, 1);
        		return;
        	}
            if (KeyState.isJustPressed(262144)) {
                state = 9;
                setItems(-1, menuLines);
                return;
            }
            if (KeyState.isJustPressed(KeyState.RIGHT_KEYS)) {
            	Player.initSettings();
                state = 14;
                Player.beginEquipScreen();
            }
            return;
        case 25:
            // Scores are saved only when the result menu is dismissed.
            if (KeyState.isJustPressed(0x20000 | KeyState.FIRE_KEYS | 0x40000)) {
                state = 24;
                Player.saveScores();
            }
            return;
        case 26:
            return;
        case 27:
        	// WeaponShop.update returns true while the shop stays open. Once it closes, this shop
        	// (entered from the main menu) returns to the main menu.
        	if (WeaponShop.update(this)) return;
            state = 9;
            setItems(-1, menuLines);
            return;
        case 28:
            // Quit confirmation: yes switches to screen 3, while no or back restores the pause
            // menu with the cursor on item 1.
            switch (updateItems()) {
            case 0:
                setScreen(3);
                return;
            case 1:
            case 1000:
            	setItemsAt(41, activePauseLines, 1);
                state = 3;
            }
            return;
        case 29:
        	if (KeyState.isJustPressed(0x20000 | KeyState.FIRE_KEYS | 0x40000)) {
                setScreen(3);
            }
        	return;
        case 30:
        	// A shop opened from pause returns to the pause menu instead of the main menu.
        	if (WeaponShop.update(this)) return;
        	setItems(41, activePauseLines);
            state = 3;
            return;
        case 31:
        	// Polls the resume menu. The return value can be ignored because isFinished itself
        	// restores the saved state.
        	isFinished();
        	return;
        case 32: // Story line
        	// The text moves up one pixel per tick, or two while fire is held. The story ends at
        	// NewStage once the text bottom passes the window top, or on mask 131072. With
        	// storyHeight 280 that means scrollOffset + 280 < 20, about 561 ticks from a start of
        	// 300.
        	scrollOffset--;
        	if (KeyState.isHeld(KeyState.FIRE_KEYS)) scrollOffset--;
        	if (scrollOffset + storyHeight < 320 - storyHeight >> 1 || KeyState.isJustPressed(131072)) {
        		state = 0;
        		return;
        	}
        	// Mask 262144 abandons the story and returns to the main menu.
        	if (KeyState.isJustPressed(262144)) {
    			state = 9;
                setItems(-1, menuLines);
    		}
        	return;
        }
    }
    
    // ---- Rendering -----------------------------------------------------------
    
    public final void paintScreen(Graphics g) {
        // Draws according to the state tick has set; states without a case draw nothing.
        switch (state) {
        case 0: /* NewStage */
        case 1: /* LoadStage */
        case 5: /* ScrollName */
            if (StageManager.isLoading()) {
                StageManager.drawLoadingScreen(g);
            }
            drawScroll(g);
            return;
        case 2: /* Gameplay */
            drawIntro(g);
            return;
        case 3:
            drawMenuBackground(g);
            draw(g);
            // The equip arrow is hidden on nightmare stages, where right does not open equipment.
            if (!StageManager.isNightmareStage()) arrowSprite.draw(g, 0, 0);
            setKeys(0, 1);
            drawKeyHints(g);
            return;
        case 4:
        	return;
        case 6: /* StageCard */
            // Fills white, then draws the boss card, then draws frame 0 on top.
            g.setColor(0xFFFFFF);
            Draw.fillRect(g, 0, 0, 240, 320);
            cardSprite.draw(g, 0, 0);
            cardBackground.draw(g, 0, 0);
            return;
        case 7:
        case 8:
        case 9:
        case 10:
        case 23:
        case 28:
            drawMenuBackground(g);
            draw(g);
            drawKeyHints(g);
            return;
        case 11:
            drawMenuBackground(g);
            StageManager.drawSavedStageMenu(g);
            arrowSprite.draw(g, 0, 0);
            setKeys(0, 1);
            drawKeyHints(g);
            return;
        case 14: /* Equip */
        case 15:
            drawMenuBackground(g);
            Player.drawEquipScreen(g);
            return;
        case 16:
        	drawMenuBackground(g);
        	Player.drawResults(g);
        	setKeys(0, 1);
            drawKeyHints(g);
            return;
        case 18: /* Staff */
        	g.setColor(0x000000);
        	Draw.fillRect(g, 0, 0, 240, 320);
        	drawStaff(g);
            return;
        case 19: /* Bonus weapon */
            drawMenuBackground(g);
            Player.drawWeaponCard(g);
            return;
        case 20:
            drawMenuBackground(g);
            draw(g);
            drawMenu(g);
            drawKeyHints(g);
            return;
        case 21: /* Help */
            drawHelpPage(g);
            drawKeyHints(g);
            return;
        case 22:
            return;
        case 24:
            drawMenuBackground(g);
            StageManager.drawStageMenu(g);
            arrowSprite.draw(g, 0, 0);
            setKeys(0, 1);
            drawKeyHints(g);
            return;
        case 25:
        	drawMenuBackground(g);
        	StageManager.drawResultMenu(g);
        	setKeys(0, 1);
            drawKeyHints(g);
        	return;
        case 26:
            return;
        case 27:
        case 30:
			drawMenuBackground(g);
			drawLabelAt(g, 9, 120, UiMetrics.minHeight >> 1);
			setKeys(-1, 1);
			WeaponShop.render(g, 60);
			Player.drawCoinCounter(g);
			drawKeyHints(g);
			if (Config.enabled) return;
			break;
        case 29:
        	drawMenuBackground(g);
        	Player.drawStatsPage(g);
        	setKeys(0, 1);
        	drawKeyHints(g);
        	return;
        case 31:
        	paintPaused(g);
        	return;
        case 32: // Story line
        	drawMenuBackground(g);
        	g.setColor(0xFFFFFF);
        	// Clips the text to a vertically centred band storyHeight pixels tall, for example y
        	// 20 to 300 for height 280. The clip is then reset to the full 240 by 320 screen.
        	g.setClip(0, (320 - storyHeight) >> 1, 240, storyHeight);
        	// scrollOffset is the y of the first line; the text is wrapped at a width of 200
        	// pixels and drawn from x 20.
        	Draw.drawLines(g, storyLines, 20, scrollOffset, 200, storyLines.length * UiMetrics.fontHeight, fonts[1]);
			g.setClip(0, 0, 240, 320);
			setKeys(0, 1);
			drawKeyHints(g);
        }
    }

	// ---- Initialization / Cleanup -------------------------------------------
    
    public final void exit() {
        // Unloads the stage and sprite sheets and requests garbage collection when the screen is
        // left.
        StageManager.unloadStage();
        GameObject.releaseSheets();
        System.gc();
    }

    public final void enter() {
        // Loads the stage-name sheet, equip arrow, shop images and tips each time the screen is
        // entered.
        loadStageNames();
        arrowSprite = Sprite.loadAll("/equip_arrow.dat")[0].newHandleAt(0, true, 0);
        Player.loadShopImages();
        StageManager.loadTips();
        // The story text loads only once because storyLines is static. Its height is capped at 280
        // pixels; for example, 20 lines of a 16-pixel font (320 pixels) would be capped.
        if (storyLines == null) {
			storyLines = Draw.wrapText(Draw.loadStrings("/story")[0], 200, fonts[1]);
			storyHeight = storyLines.length * UiMetrics.fontHeight;
			if (storyHeight > 280) storyHeight = 280;
		}
    }

    private void loadStageNames() {
        stageData = Sprite.loadAll("/stage_name.dat")[0];
        cardBackground = stageData.newHandleAt(0, true, 0);
    }

    private void drawIntro(Graphics g) {
        // While the stage is paused, only the world, front objects and overlay are drawn.
        // Otherwise the layers are painted in this fixed order, ending with the HUD.
        StageManager.renderWorld(g);
        if (StageManager.isPaused()) {
            GameObject.drawFront(g);
            OverlayRenderer.draw(g);
            return;
        }
        GameObject.drawAll(g);
        HudRenderer.draw(g);
        GameObject.drawStage(g);
        EffectLayer.draw(g);
        HudRenderer.drawTop(g);
        StageManager.drawFog(g);
        StageManager.drawBorders(g);
        SpriteManager.render(g);
        QuickTimeEvent.draw(g);
        GameObject.drawFront(g);
        OverlayRenderer.draw(g);
        StageManager.drawFlash(g);
        GameObject.drawHud(g);
    }

	private void loadStaffRoll() {
		// Only sheet 2 is flagged for loading, and only sprites[2] is used: frame 1 as
		// staffBackground and frame 0 as staffFrame. A null result leaves staffFrame null, which
		// drawStaff treats as nothing to draw.
		boolean[] flags = new boolean[4];
		flags[2] = true;
		Sprite[] sprites = Sprite.loadAllFlagged("/oe.dat", flags);
		if (sprites == null) return;
		
		staffBackground = sprites[2].newHandleAt(1, true, 0);
		staffFrame = sprites[2].newHandleAt(0, true, 0);
		staffLines = Draw.loadStrings("/staffString");
		lineIndex = 0;
		// The first line is wrapped here; updateStaffRoll wraps each later line when its turn
		// comes.
		wrappedLines = Draw.wrapText(staffLines[lineIndex], 240, fonts[1]);
		lineDuration = 640 / staffLines.length;
		// Sets a 20-tick lead-in before the first line.
		timer = 20;
		staffScroll = 0;
		// A failed image load only prints the stack trace and leaves the field null.
		try {
			endingImage = Image.createImage("/ending_stage1.png");
		} catch (IOException err) {
			err.printStackTrace();
		}
		try {
			Image img = Image.createImage("/a/player.png");
			bodyFrame = new Sprite(img, "/a/player_02").newHandleAt(0, true, 0);
			legFrame = new Sprite(img, "/a/player_03").newHandleAt(8, true, 0);
			shadowSprite = new Sprite("/a/shadow").newHandleAt(0, false, 0);
		} catch (IOException err) {
			err.printStackTrace();
		}
		phase = 0;
	}

    private boolean updateStaffRoll() {
    	// Phase 0 waits out the lead-in. Phase 1 advances one line every lineDuration ticks and
    	// returns true once the last line's time runs out, or when mask 262144 is pressed.
    	if (timer > 0) timer--;
    	switch (phase) {
    	case 0:
    		if (timer == 0) {
    			timer = lineDuration;
    			phase = 1;
    		}
    		break;
    	case 1:
    		if (timer == 0) {
    			if (lineIndex >= staffLines.length - 1) {
    				return true;
    			} else {
		    		lineIndex++;
		    		wrappedLines = Draw.wrapText(staffLines[lineIndex], 240, fonts[1]);
		    		timer = lineDuration;
    			}
    		}
    		// Scrolls 32 units (half a pixel) per tick. Below -10240 it adds 10240, so the pixel
    		// shift staffScroll >> 6 stays within -160..0 and one period equals the 160-pixel
    		// spacing of the image copies; for example, -10272 becomes -32.
    		staffScroll -= 32;
    		if (staffScroll < -10240) staffScroll += 10240;
    		if (KeyState.isJustPressed(262144)) return true;
    	}
    	return false;
    }

    private void drawStaff(Graphics g) {
    	if (staffFrame == null) return;
    	switch (phase) {
    	case 0:
    		staffFrame.draw(g, 0, 0);
    		// Shadow, legs and body share the anchor point 209, 243 and are drawn in that order,
    		// so the body lies on top.
    		shadowSprite.draw(g, 209, 243);
    		legFrame.draw(g, 209, 243);
    		bodyFrame.draw(g, 209, 243);
    		staffBackground.draw(g, 0, 0);
    		break;
    	case 1:
    		staffFrame.draw(g, 0, 0);
			shadowSprite.draw(g, 209, 243);
			legFrame.draw(g, 209, 243);
			bodyFrame.draw(g, 209, 243);
    		if (endingImage != null) {
    			// Draws three copies 160 pixels apart, all shifted together by the scroll.
    			for (int i = 0; i < 3; i++) {
		    		Draw.drawImage(g, endingImage, 0, (staffScroll >> 6) + 160 * i, 20);
    			}
    		}
    		staffBackground.draw(g, 0, 0);
    		g.setColor(0xFFFFFF);
    		// Draws the wrapped lines of the current entry 24 pixels apart, starting at y 120.
    		for (int i = 0; i < wrappedLines.length; i++) {
    			Draw.drawText(g, wrappedLines[i], 160, 120 + 24 * i, 17, fonts[1]);
    		}
    		Draw.drawText(g, "Skip", 239, 319, 40, fonts[1]);
    	}
    }

    private void releaseStaffRoll() {
    	// Drops every staff roll resource and requests collection. drawStaff then draws nothing
    	// because staffFrame is null.
    	staffBackground = null;
		staffFrame = null;
		endingImage = null;
		staffLines = null;
		bodyFrame = null;
		legFrame = null;
		shadowSprite = null;
    	System.gc();
    }

	// ---- Pause / Resume -----------------------------------------------------

    private void restoreState() {
    	// Rebuilds the item list that onPause replaced with resumeLines for each listed state that
    	// uses one. Cursor positions are set to fixed values rather than to where they were.
    	switch (state) {
    	case 3:
            setItems(41, activePauseLines);
            break;
    	case 7:
    		setItemsAt(14, difficultyLines, 1);
    		break;
        case 8:
        	setItemsAt(44, yesNoLines, 1);
        	break;
        case 9:
            setItems(-1, menuLines);
            break;
        case 10:
        	setItemsAt(-1, newGameLines, 1);
        	break;
    	case 14: /* Equip */
        case 15:
    		Player.beginEquipScreen();
    		break;
    	case 20:
    		layoutMenu();
    		break;
		case 23:
			setItemsAt(29, yesNoLines, 1);
			break;
    	case 28:
    		setItemsAt(43, yesNoLines, 1);
    		break;
    	case 29:
    		Player.resetScoreRows();
    		break;
    	}
    }
    
    public final void onPause() {
    	// Nothing changes in the pause menu or the resume menu. Pausable gameplay opens the pause
    	// menu directly. Every other state, including gameplay that cannot pause, shows the resume
    	// menu and saves the state for isFinished.
    	player.setEnabled(true);
    	if (state == 3 || state == 31) return;
    	switch (state) {
    	case 2: /* Gameplay */
            if (!GameObject.isStageTiming() && !StageManager.isEndingStage() && !StageManager.isWakeupStage()) {
                GameObject.stopSounds();
                setItems(41, activePauseLines);
                state = 3;
                return;
            }
            break;
		}
        setItems(41, resumeLines);
    	savedState = state;
        state = 31;
    }
    
	public final void paintPaused(Graphics g) {
		drawMenuBackground(g);
    	draw(g);
    	setKeys(0, 1);
    	drawKeyHints(g);
	}
	
	public final boolean isFinished() {
		int choice;
		// The menu stays open until choice 0, back (1000) or one of the masked keys. Then the
		// saved state returns and its menu is rebuilt.
		if ((choice = updateItems()) != 0 && choice != 1000 && !KeyState.isJustPressed(KeyState.FIRE_KEYS | 0x20000 | 0x40000)) return false;
		state = savedState;
		restoreState();
		return true;
	}
    
    public final void onResume() {
    }
    
}
