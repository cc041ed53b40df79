/*
 * Runs the player character: it aims a firing cone, picks and hits targets, moves along a path,
 * tracks health, energy and ammo, runs the weapon-switch panel and combo meter, and draws its body
 * and HUD. A static half holds weapon ownership, the equip screen, the end-of-stage and high-score
 * screens, and their saving through RecordStorage. updateLogic drives a state machine keyed on
 * actionState. Targeting is a three-step pass, as case 8 shows: clearTarget, considerTarget for
 * each candidate, then fire. drawPlayer is not purely visual, because it also counts down and ends
 * attack poses. The ammo, loadout and result-screen arrays are static and shared by every instance
 * and screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player extends Mover implements InputState {
	/**
	 * Energy runs from 0 to 6144. Sprinting drains 48 per update, other states regain 32, and a
	 * melee strike costs 768; drawStatus scales the energy bar by energy / 6144.
	 */
	private int energy = 6144;
	/**
	 * Energy from the previous drawStatus call; comparing it with energy picks the drain or gain
	 * marker on the bar.
	 */
	private int prevEnergy = energy;
	/**
	 * Set to 42 when hit; while it is positive handleAim lowers turnSpeed from 15 to 10 degrees
	 * per update.
	 */
	private int flashTimer = 0;
	/**
	 * Start angle in degrees, 0 to 359, of the firing cone, which spans aimStart to aimStart +
	 * aimWidth.
	 */
	public int aimStart = 0;
	private int turnSpeed = 15;
	/**
	 * Cone width of the current weapon, copied from weaponTable column 0 by selectWeapon; it is
	 * static, so it survives into the next Player.
	 */
	private static int aimWidth = 0;
	private TileLine tileLineA;
	private TileLine tileLineB;
	/**
	 * Countdown for firing pose 1, seeded from throwDelays by fire mode; the pose ends when it
	 * reaches zero or the body animation finishes.
	 */
	private byte throwFrames = 0;
	/**
	 * Indexed by weaponTable column 4, the fire mode, 0 to 5.
	 */
	private static final byte[] throwDelays = {3, 2, 9, 2, 3, 4};
	// cone width, cooldown, damage, ammo slot, fire mode
	private static final int[][] weaponTable = {
		{40, 192, 64, 0, 0},
		{40, 256, 128, 0, 0},
		{50, 192, 96, 0, 0},
		{30, 112, 64, 1, 1},
		{30, 112, 80, 1, 1},
		{40, 112, 80, 0, 1},
		{60, 576, 128, 2, 2},
		{60, 448, 128, 2, 2},
		{80, 640, 192, 0, 2},
		{40, 128, 112, 3, 3},
		{30, 128, 128, 3, 3},
		{30, 112, 128, 0, 3},
		{20, 640, 256, 4, 4},
		{30, 512, 256, 4, 4},
		{30, 384, 256, 0, 4},
		{60, 112, 128, 0, 5}
	};
	/**
	 * Row of weaponTable in use, -1 before the first selectWeapon; it is static, so a new Player
	 * keeps the previous weapon if it is still owned.
	 */
	private static byte weaponIndex = -1;
	/**
	 * Ammo kept between stages, indexed by weaponTable column 3. Slot 0 holds -1, which the
	 * counters draw as a symbol (action 30 or 31) instead of digits, so weapons using slot 0 never
	 * run dry.
	 */
	private static int[] savedAmmo = {-1, 200, 30, 100, 20};
	/**
	 * Scratch array that initSettings fills from maxAmmo for nightmare stages and stage mode.
	 */
	private static int[] ammoBuffer = {-1, 200, 30, 100, 20};
	/**
	 * Active ammo array: ammoBuffer, or a copy of savedAmmo that commitAmmo writes back.
	 */
	private static int[] ammo;
	public static boolean unlockedAll = false;
	public static boolean freeAmmo = false;
	public static boolean freeEnergy = false;
	/**
	 * Capacity per ammo slot; loadCoins and saveCoins replace it with doubled values when
	 * unlockedAll is set.
	 */
	private static int[] maxAmmo = {-1, 200, 30, 100, 20};
	private static Sprite bodySprite = null;
	private static Sprite legSprite = null;
	private static Viewport bodyFrame = null;
	private static Viewport legFrame = null;
	private static Viewport fireFrame = null;	// muzzle fire
	private static Viewport poseFrame = null;
	private static Viewport stunFrame = null;	// stun stars
	/**
	 * Pose layer on top of actionState: 0 idle, 1 firing, 2 hit reaction, 3 melee, 4 set from 2 by
	 * handleMove for 24 frames, 5, 6, 7 and 9 the exhaustion poses that isBusy tests, and 8 the
	 * death pose.
	 */
	private byte attackState = 0;
	/**
	 * Direction 0 to 7 of the cone centre, recomputed in drawPlayer and used to pick body and
	 * muzzle frames.
	 */
	private byte aimDir;
	/**
	 * Action in poseFrame for attackState - 2; entry 6 is the death pose.
	 */
	private static final byte[] frameOffsets = {0, 5, 10, 15, 20, 25, 30, 31};
	/**
	 * Base body action per fire mode, column chosen by attackState 0 or 1; aimDir 0 to 7 is added.
	 */
	private static final byte[][] stateOffsets = {{0, 8}, {0, 16}, {24, 40}, {24, 32}, {48, 56}, {64, 72}};
	/**
	 * Base leg action per speed level; heading 0 to 7 is added.
	 */
	private static final byte[] frameSteps = {0, 8, 16};
	/**
	 * Speed per level: 0 standing, 1 walking, 2 sprinting.
	 */
	private static final int[] speeds = {0, 128, 200};
	/**
	 * Squared-distance limit and priority bonus pairs, nearest first. A candidate at 5000 first
	 * fits under 8100 and gets 3; one beyond 25600 gets 0.
	 */
	private static final int[][] hitRanges = {{900, 8}, {3600, 5}, {8100, 3}, {14400, 2}, {25600, 1}};
	/**
	 * Main state: 0 free movement, 1 waiting, 2 walking back, 3 set by beginWeaponSwitch and
	 * cancelAction, 4 weapon panel or card, 5 parked at a move target, 6 set by enterDeadState, 7
	 * dead, 8 grabbed, 9 entry run along the path.
	 */
	private byte actionState;
	private byte prevAction;
	/**
	 * Shared countdown used both by updateResult and by updateWeaponCard.
	 */
	private static byte phaseTimer;
	/**
	 * Countdown for attackState 4, decremented once per drawPlayer call.
	 */
	private int attackFrames;
	/**
	 * Exhaustion countdown (14) decremented in drawPlayer; at zero the player drops to walking
	 * speed.
	 */
	private int recoverFrames;
	private GameObject target = null;
	private int bestDist = Integer.MAX_VALUE;
	private int bestScore = 0;
	private boolean hasPendingHit = false;
	/**
	 * Firing cooldown: clearTarget takes 64 per pass and each shot adds weaponTable column 1, so a
	 * 192 cooldown lasts three passes.
	 */
	private int cooldown = 0;
	/**
	 * Melee lock: set to 5 by a strike and lowered by 1 per clearTarget pass.
	 */
	private int meleeCooldown = 0;
	/**
	 * Set by fire and consumed by the next drawPlayer, so a trail shows for one frame.
	 */
	private boolean drawLine = false;
	private int lineX1;
	private int lineY1;
	private int lineX2;
	private int lineY2;
	/**
	 * Starts at 0, so the first shot plays its sound and resets it to 4; after that the sound
	 * plays on every fourth shot.
	 */
	private int soundCounter;
	private static final byte[] fireSounds = {1, 2, 3, 4, 5, 6};
	/**
	 * Extra degrees added to each side of the cone: 30 within 900, 15 within 3600, otherwise 5
	 * (see isInFireCone).
	 */
	private static final int[][] aimTolerance = {{900, 30}, {3600, 15}};
	/**
	 * Wait conditions: 0 kills still needed from the linked owner, 1 boss health limit in units of
	 * 64, 2 and 3 timers lowered by tickSlowTimer and tickStunTimer. updateRecovery waits until
	 * all of them are clear.
	 */
	private int[] killWait = new int[4];
	public boolean waiting = false;
	/**
	 * Sixteen-update delay that runs after the wait conditions clear and before movement resumes.
	 */
	private int waitFrames = 0;
	private Spawner linkedOwner = null;
	private boolean pendingOwner = false;
	/**
	 * Weapon unlocked but not yet shown; updateLogic opens its card and unlockAndShow and
	 * unlockSilently clear it.
	 */
	private static int pendingWeapon = -1;
	private byte savedSpeedLevel;
	public GameObject grabbed;
	private Image bustImage = null;
	private static Image[] hudImages;
	private Sprite[] comboSprites;
	private static Sprite numberSprite;
	private Viewport[] counterFrames;
	private Viewport coinFrame;
	private Viewport ammoFrame;
	private Viewport bonusFrame;
	private Viewport[] comboFrames;
	private Viewport comboLabel;
	private Viewport comboBar;
	private static final String[] imagePaths = {"/ui/player_bar.png", "/ui/face_hit.png", "/ui/blood.png", "/ui/power.png",
			"/ui/wapon_bar.png", "/ui/gun.png", "/ui/stamp.png", "/ui/pause_patch.png"};
	private static final String[] comboPaths = {"/ui/bullet", "/ui/power_bianhua", "/ui/combo"};
	private int hudShake = 0;
	/**
	 * Current x of the three HUD weapon slots, animated between SLOT_REST and SLOT_TARGETS by the
	 * panel.
	 */
	private int[] slotX = {SLOT_REST[0], SLOT_REST[1], SLOT_REST[2]};
	/**
	 * Points at ownedWeapons or ownedWeaponsAlt itself rather than a copy, so loadout changes show
	 * up here at once.
	 */
	private byte[] equippedWeapons = new byte[3];
	/**
	 * X offset of the weapon-name strip: -240 off screen, 0 when shown.
	 */
	private int slideOffset = -240;
	private int slideTimer;
	/**
	 * Counts 3 down to 0 while lost or gained health bars flash; it also picks the flash frame.
	 */
	private int healthFlash = 0;
	private int ammoFlash = 0;
	/**
	 * Health shown by the HUD; it trails health until the flash ends, so the changed bars can be
	 * drawn apart.
	 */
	private int prevHealth = 0;
	private int equipIndex = 0;
	/**
	 * Panel phase: 0 closed, 1 opening, 2 choosing, 3 flicker, 4 closing, 5 showing a newly
	 * unlocked weapon card.
	 */
	private byte equipState = 0;
	/**
	 * Streak multiplier 1 to 5; it scales addScore and indexes COMBO_TIMES as killStreak - 1.
	 */
	private int killStreak = 1;
	/**
	 * Combo bar fill, 0 to 7.
	 */
	private int comboLevel;
	private int comboTimer;
	/**
	 * Decay period per streak level; higher streaks drain faster.
	 */
	private static final int[] COMBO_TIMES = {24, 20, 16, 12, 8};
	private static final int[] SLOT_TARGETS = {0, 80, 160};
	private static final int[] SLOT_REST = {0, 10, 20};
	private static int weaponRowY = Draw.scale(320) - 20;
	private static final int hpBarX = Draw.scale(240) - 44;
	private static final int hpBarY = Draw.scale(320) - 16;
	private static final int energyX = Draw.scale(240) - 53;
	private static final int energyY = Draw.scale(320) - 7;
	/**
	 * Path step at which a hidden player reappears; -100 means none is pending.
	 */
	private byte revealStep = -100;
	public boolean hidden;
	private boolean hasMoveTarget = false;
	private int moveTargetX;
	private int moveTargetY;
	private int pendingDelay = 0;
	private int lastX;
	private int lastY;
	private int stunTimer = 0;
	public int score = 0;
	public int bonus = 0;
	public int timeScore = 0;
	public boolean perfect = true;
	public boolean boosted = false;
	public boolean ended;
	public int hitCount = 0;
	public static int totalScore = 0;
	public static int totalDeaths = 0;
	public static int gameCoin = 0;
	public static int displayCoin = 0;
	public static int stageScore = 0;
	private byte resultState = 0;
	private byte resultTimer = 0;
	private int[] resultValues = new int[4];
	private int[] resultTargets = new int[4];
	/**
	 * Row x positions shared by drawResult, updateResult, drawStatsPage and resetScoreRows, so
	 * only one of those screens can use them at a time.
	 */
	private static int[] slideX = new int[10];
	private static final int[] slideTargetsY = {108, 108 + UiMetrics.minHeight, 108 + UiMetrics.minHeight * 2, 228};
	private static final int[] rowX = {24, 25, 26, 22};
	private int resultSum;
	/**
	 * Source x, y, width and height in hudImages[6]: 0 is drawn by drawResults, 1 after death, 2
	 * after a clear.
	 */
	private static int[][] stampRects = {{0, 0, 150, 76}, {150, 0, 108, 76}, {258, 0, 108, 76}};
	/**
	 * Equip screen phase: 0 reset positions, 1 to 3 slide panel pairs in, 4 pick the first
	 * preview, 5 choose a loadout slot, 6 choose a weapon for it.
	 */
	private static byte equipMode;
	private static final String[] equipImageNames = {"/ui/gun_list.png", "/ui/gun_info.png", "/ui/equip_BG.png",
			"/ui/bullet_info.png", "/ui/left_key.png", "/ui/right_key.png"};
	private static final String[] equipImageNames2 = {"/ui/equip_sel.png"};
	private static Image[] equipImages;
	private static Image[] equipImages2;
	/**
	 * Final positions of the six equipImages; equipStartPos holds where each slides in from.
	 */
	private static final int[][] equipTargetPos = {{0, 30}, {0, 180}, {160, 30}, {0, 246}, {0, 289}, {207, 289}};
	private static final int[][] equipStartPos = {{0, -150}, {0, 320}, {320, 30}, {-240, 246}, {-33, 320}, {240, 320}};
	// x, y, width, height
	private static final int[][] gunIconRects = {
		{0, 0, 64, 53},
		{0, 53, 64, 21},
		{24, 74, 8, 9},
		{32, 74, 8, 9},
		{40, 74, 8, 9},
		{0, 74, 8, 9},
		{8, 74, 8, 9},
		{16, 74, 8, 9}};
	/**
	 * Positions of four stat rows; drawWeaponDetail fills them with damage, cooldown, cone width
	 * and max ammo.
	 */
	private static final int[][] slotOffsets = {{72, 31}, {72, 48}, {155, 31}, {155, 48}};
	private static int[][] equipPos;
	private static Image gunNameImage;
	private static Image gunLargeList;
	private static Image gunImage;
	private static Image bulletIcon;
	private static Image gunInfoFont;
	private static int equipSel = 0;
	private static int equipScroll = 0;
	private static int equipScrollTop = 0;
	private static int equipPreview = 0;
	/**
	 * Shown stat values, each moved toward its real value every frame so the numbers count up.
	 */
	private static int[] statDisplay;
	/**
	 * List shown in equip mode 6; rebuildEquipList derives it from equipList and may start it with
	 * -1 for emptying a slot.
	 */
	private static byte[] displayList;
	/**
	 * Unlocked weapon indices in ascending order, kept sorted by unlockWeapon and saved by
	 * saveWeapons.
	 */
	private static byte[] equipList = new byte[1];
	/**
	 * Three loadout slots, -1 when empty; slot 0 starts with weapon 0.
	 */
	private static byte[] ownedWeapons = {0, -1, -1};
	/**
	 * Loadout for nightmare stages, reset to weapon 0 only by initSettings.
	 */
	private static byte[] ownedWeaponsAlt = {0, -1, -1};
	private static byte[] ownedWeaponsCopy;
	public static final String[] weaponNames = {"Beretta M92 Pistol", "G18 Machine Pistol", "R-870 Shotgun", "M4A1 Carbine",
			"M79 Grenad Launcher", "Special beam gun", "Golden PP2000", "Golden SPAS12", "Golden QBZ95",
			"Golden MK1", "Minigun M134"};
	private static Image paramNumbers;
	private static final int stageCount = StageManager.stageNames.length;
	private static int[] scores = new int[5];
	private static byte[][] scoreNames = new byte[5][3];
	private static byte[] scoreLevels = new byte[5];
	private static int[] stageBest = new int[stageCount];
	private static byte[][] stageStats = new byte[stageCount][3];
	private static byte[] stageLevels = new byte[stageCount];
	/**
	 * Letter indices for name entry, 0 to 26; drawNameString draws only 0 to 25, so 26 shows as a
	 * gap.
	 */
	private static byte[] nameBuf = new byte[3];
	private static byte resultPhase;
	private static int[] statY = {156, 156 + UiMetrics.minHeight, 156 + UiMetrics.minHeight + UiMetrics.minHeight + UiMetrics.minHeight};
	private static int[] statLabels = {51, 27, 28};
	private static byte nameCursor = 0;
	private static boolean newHighScoreFlag = false;
	private static final short[] statCols = {30, 90, 150, 210};
	private static final byte[] statIcons = {33, 32, 23, 31};
	private static int statY0 = 132;
	/**
	 * Space left in 300 pixels after the title row, four rows and half a row. If minHeight were
	 * 40, 300 - (132 + 160 + 20) = -12, so the table moves up by 12.
	 */
	private static int statOffset = 300 - (statY0 + UiMetrics.minHeight * 4 + (UiMetrics.minHeight >> 1));
	private static boolean statHidden = false;

	static {
		// pull the table up when it does not fit in 300 pixels
		if (statY0 == 132) {
			// A positive offset would push the table down, so only negative shifts are kept.
			if (statOffset > 0) {
				statOffset = 0;
			}
			statY0 += statOffset;
			// Hides the heading drawn at 60 + statOffset / 2 when it would overlap the rows pulled
			// up above statY0.
			if (statY0 - UiMetrics.minHeight - UiMetrics.minHeight < 60 + statOffset / 2) {
				statHidden = true;
			}
		}
	}

	/**
	 * Card phase: 0 slide in, 1 hold, 2 slide out, 3 finished. Starting at 3 keeps drawWeaponCard
	 * silent until beginWeaponCard runs.
	 */
	private static byte weaponCardPhase = 3;
	private static final byte[] summaryIcons = {51, 22};
	private static final int[] summaryY = {252, 252 + UiMetrics.minHeight + 0};
	private static final byte[] rowIcons = {51, 27};
	private static final int[] rowY = {180, 180 + UiMetrics.minHeight};
	/**
	 * Rank limits per game mode; a second value of -1 means that mode only has ranks 0 and 1.
	 */
	private static int[][] rankThresholds = {{150000, -1}, {240000, 500000}, {300000, 600000}};

	/**
	 * Builds the player for a stage: it settles the current weapon, loads the shared sprites once,
	 * and starts in the entry run (actionState 9) at sprint speed with full health of 768.
	 */
	public Player(int x, int y) {
		super(x, y);
		tileLineA = new TileLine();
		tileLineB = new TileLine();
		pathId = 0;
		initSettings();
		// Nightmare stages always restart on weapon 0; otherwise the static weaponIndex is kept
		// only if it is still in the loadout.
		if (StageManager.isNightmareStage()) {
			selectWeapon(0);
		} else {
			boolean missing = true;
			if (weaponIndex >= 0) {
				for (int i = 0; i < ownedWeapons.length; i++) {
					if (ownedWeapons[i] == weaponIndex) {
						missing = false;
						break;
					}
				}
			}
			if (missing) {
				selectWeapon(ownedWeapons[0]);
			}
		}
		dying = true;
		// Sprites are static and built only while null, so later players reuse them; a load
		// failure is swallowed and leaves them null.
		try {
			Image image = Image.createImage("/a/player.png");
			if (bodySprite == null) {
				bodySprite = new Sprite(image, "/a/player_02");
				bodyFrame = new Viewport(bodySprite);
			}
			if (legSprite == null) {
				legSprite = new Sprite(image, "/a/player_03");
				legFrame = new Viewport(legSprite);
			}
			if (poseFrame == null) {
				Sprite sprite = new Sprite(image, "/a/player_01");
				poseFrame = new Viewport(sprite);
			}
			if (stunFrame == null) {
				stunFrame = new Sprite("/a/xuanyun").newHandleAt(0, true, 0);
			}
		} catch (Exception ex) {}
		// Each player gets its own muzzle handle from the shared fire sheet, so its animation
		// state is not shared.
		fireFrame = GameObject.fireEffectSheet.newHandleAt(0, false, 0);
		loadImages();
		if (GameObject.effectSheet == null) GameObject.effectSheet = new Sprite("/a/effect");
		mode = 2;
		speed = speeds[mode];
		health = 768;
		prevHealth = 768;
		actionState = 9;
		HudRenderer.setVisible(false);
		score = 0;
		stageScore = 0;
		UiLabels.immortal = false;
		// If the kept weapon's ammo slot is empty, it falls back to the first loadout slot when
		// that slot is filled.
		int weaponSlot = weaponTable[weaponIndex][3];
		if (ammo[weaponSlot] == 0) {
			if (!StageManager.isNightmareStage()) {
				equippedWeapons = ownedWeapons;
			} else {
				equippedWeapons = ownedWeaponsAlt;
			}
			if (equippedWeapons[0] >= 0) {
				selectWeapon(equippedWeapons[0]);
			}
		}
	}

	/**
	 * Chooses the ammo source. Nightmare and stage mode start full from maxAmmo; otherwise play
	 * uses a fresh copy of savedAmmo, so spent ammo only persists once commitAmmo runs.
	 */
	public static void initSettings() {
		if (StageManager.isNightmareStage()) {
			ownedWeaponsAlt[0] = 0;
			ownedWeaponsAlt[1] = -1;
			ownedWeaponsAlt[2] = -1;
		}
		if (StageManager.isNightmareStage() || GameObject.stageMode) {
			for (int i = 0; i < maxAmmo.length; i++) ammoBuffer[i] = maxAmmo[i];
			ammo = ammoBuffer;
		} else {
			ammo = savedAmmo;
			ammo = new int[savedAmmo.length];
			for (int i = 0; i < savedAmmo.length; i++) ammo[i] = savedAmmo[i];
		}
	}

	/**
	 * Ends the entry run: the player stands, the HUD shows and the camera starts following this
	 * player.
	 */
	private void resetState() {
		mode = 0;
		speed = speeds[mode];
		actionState = 0;
		HudRenderer.setVisible(true);
		StageManager.setFollowTarget(this);
		StageManager.resetCamera();
	}

	/**
	 * Writes the session's ammo back to savedAmmo, except where initSettings gave a full refill.
	 */
	public static void commitAmmo() {
		if (StageManager.isNightmareStage() || GameObject.stageMode) return;
		for (int i = 0; i < ammo.length; i++) savedAmmo[i] = ammo[i];
	}

	public final void tick() {
	}

	public final void paintSelf(Graphics g) {
		if (GameObject.overlay != null) return;
		if (hidden) return;
		drawPlayer(g);
	}

	/**
	 * Draws the shot trail, the muzzle flash and the body or pose for the current state. It also
	 * moves attackState on and counts down throwFrames, attackFrames and recoverFrames, so it must
	 * run once per frame for the poses to end.
	 */
	public final void drawPlayer(Graphics g) {
		Camera d = StageManager.getCamera();
		if (drawLine) {
			// shot trail
			g.setColor(0xffff00);
			// Positions are in 1/64 pixel units, so >> 6 turns them into pixels before the camera
			// is subtracted.
			Draw.drawLine(g, lineX1 - d.x, lineY1 - d.y, lineX2 - d.x, lineY2 - d.y);
			drawLine = false;
		}
		fireFrame.draw(g, (x >> 6) - d.x, (y >> 6) - d.y);
		if (fireFrame.finished) fireFrame.setAction(0);
		boolean vdir = true;
		int weaponType = weaponTable[weaponIndex][4];
		switch (actionState) {
			case 0: case 1:
			case 3: case 5:
			case 6: case 8: case 9:
				{
				if (attackState == 1) vdir = false;
				// Centre of the cone: aimStart 70 and width 40 give 90 degrees, turned into a
				// direction index.
				aimDir = GameObject.angleToDirection(aimStart + (aimWidth >> 1));
				// Distance between aim and heading on a ring of 8: aimDir 7 and heading 1 give 6,
				// folded to 2.
				int aimDelta = Math.abs(aimDir - heading);
				if (aimDelta > 4) aimDelta = 8 - aimDelta;
				// When standing still, the legs turn to the aim once it is more than one step off;
				// when moving, an aim more than two steps off flips the heading by four steps
				// instead.
				if (waiting || pathId < 0 || mode == 0 || actionState == 5) {
					if (aimDelta > 1) heading = aimDir;
				} else if (aimDelta > 2) {
					heading = (byte) ((heading + 4) % 8);
				}
				// Attack states 2 and above replace the legs and body with one pose animation.
				if (attackState >= 2) {
					boolean frameLoop = false;
					byte fireAngle = aimDir;
					// State 4 faces the movement angle instead of the aim and counts down
					// attackFrames.
					if (attackState == 4) {
						frameLoop = true;
						fireAngle = GameObject.angleToDirection(360 - angle);
						attackFrames--;
					} else if (isBusy()) {
						frameLoop = true;
						recoverFrames--;
					}
					if (attackState == 8) {
						poseFrame.drawWithLoop(g, frameOffsets[6], (x >> 6) - d.x, (y >> 6) - d.y, false, 0);
					} else {
						drawFrameAt(g, poseFrame, frameOffsets[attackState - 2], fireAngle, frameLoop);
					}
					// Every pose but death ends when its animation finishes; melee also ends once
					// meleeCooldown runs out.
					if (poseFrame.finished && attackState != 8) attackState = 0;
					if (attackState == 3 && meleeCooldown <= 0) attackState = 0;
					// Exhaustion lasts recoverFrames draws, then drops to walking speed.
					if (isBusy() && recoverFrames <= 0) {
						attackState = 0;
						mode = 1;
						speed = speeds[mode];
					}
					if (attackState == 4 && attackFrames == 0) {
						attackState = 0;
					}
				} else {
					if (waiting || pathId < 0 || mode == 0 || actionState == 5) {
						legFrame.drawWithLoop(g, frameSteps[0] + heading, (x >> 6) - d.x, (y >> 6) - d.y, true, 0);
					} else {
						legFrame.drawWithLoop(g, frameSteps[mode] + heading, (x >> 6) - d.x, (y >> 6) - d.y, true, 0);
					}
					// Body action is the fire-mode base plus aimDir; fire mode 2 firing at aimDir
					// 3 uses 40 + 3 = 43.
					bodyFrame.drawWithLoop(g, stateOffsets[weaponType][attackState] + aimDir, (x >> 6) - d.x, (y >> 6) - d.y, vdir, 0);
					if (attackState == 1) {
						throwFrames--;
						if (bodyFrame.finished || throwFrames <= 0) {
							attackState = 0;
						}
					}
				}
				// Stun stars go on top of the body while the stun timer runs.
				if (stunTimer > 0) {
					stunFrame.draw(g, (x >> 6) - d.x, (y >> 6) - d.y);
					return;
				}
				}
				break;
			// While walking back, only pose action 10 is drawn.
			case 2:
				drawFrame(g, poseFrame, frameOffsets[2], true);
				return;
			// With the panel open the legs stand still and the body keeps its firing timing.
			case 4:
				legFrame.drawWithLoop(g, frameSteps[0] + heading, (x >> 6) - d.x, (y >> 6) - d.y, true, 0);
				if (attackState >= 2) {
					poseFrame.draw(g, (x >> 6) - d.x, (y >> 6) - d.y);
					return;
				}
				if (attackState == 1) vdir = false;
				bodyFrame.drawWithLoop(g, stateOffsets[weaponType][attackState] + aimDir, (x >> 6) - d.x, (y >> 6) - d.y, vdir, 0);
				throwFrames--;
				if (bodyFrame.finished || throwFrames <= 0) {
					attackState = 0;
				}
				break;
			case 7:
				poseFrame.drawWithLoop(g, frameOffsets[6], (x >> 6) - d.x, (y >> 6) - d.y, false, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Advances the player one update according to actionState. It then opens any pending unlock
	 * card, switches weapons when ammo runs out, and pushes the aim cone to the HUD.
	 */
	public final void updateLogic() {
		switch (actionState) {
			case 0:
				handleAim();
				handleMove();
				// Steering stops while waiting, during melee, in hit reaction or when exhausted;
				// velocity is zeroed so moveToTarget does not drift.
				if (!waiting && meleeCooldown == 0 && attackState != 2 && !isBusy()) {
					// A move target set by setMoveTarget overrides the path.
					if (hasMoveTarget) {
						targetX = moveTargetX;
						targetY = moveTargetY;
					} else {
						stepPathBlock();
					}
					// While pendingDelay is positive steerToTarget gets 90; the delay drains by
					// the current speed each update.
					steerToTarget(pendingDelay > 0 ? 90 : 0);
					if (pendingDelay > 0) {
						pendingDelay -= speed;
						if (pendingDelay < 0) pendingDelay = 0;
					}
				} else {
					velocityX = 0;
					velocityY = 0;
				}
				moveToTarget();
				// On reaching the exact move target the player parks in state 5 and stops.
				if (hasMoveTarget && x == moveTargetX && y == moveTargetY) {
					hasMoveTarget = false;
					actionState = 5;
					setSpeedLevel((byte) 0);
				}
				updateRecovery();
				// Sprinting drains 48 energy per update unless both freeEnergy and freeAmmo are
				// set; from full that is 6144 / 48 = 128 updates. The break skips the regain
				// below.
				if (mode == 2 && !isBusy()) {
					if (!freeEnergy || !freeAmmo) energy -= 48;
					// Running dry starts the exhaustion pose for the fire mode, 14 recovery frames
					// and walking speed.
					if (energy <= 0) {
						attackFrames = 0;
						energy = 0;
						switch (weaponTable[weaponIndex][4]) {
							case 0: case 1: attackState = 5; break;
							case 2: case 3: attackState = 6; break;
							case 4: attackState = 7; break;
							case 5: attackState = 9; break;
							default: break;
						}
						poseFrame.restart();
						recoverFrames = 14;
						mode = 1;
						speed = speeds[mode];
					}
					break;
				}
				// Regain of 32 per update: from empty to full takes 192 updates.
				energy += 32;
				if (energy >= 6144) energy = 6144;
				break;
			case 1:
				handleAim();
				updateRecovery();
				velocityX = 0;
				velocityY = 0;
				energy += 32;
				if (energy >= 6144) energy = 6144;
				break;
			// Walking back to the point chosen by setDelay; on arrival the player returns to
			// waiting.
			case 2:
				handleAim();
				turnToTarget();
				moveToTarget();
				if (x == targetX && y == targetY) {
					actionState = 1;
					speed = speeds[mode];
					attackState = 0;
				}
				break;
			case 4: {
				// weapon switch panel
				boolean done = true;
				// Weapon panel phases; done stays true only when every slide has reached its end.
				switch (equipState) {
					case 1:
						// Each slot moves two thirds of the gap plus one. Slot 2 going from 20 to
						// 160 steps 114, 145, 156, 159, 160.
						for (int si = 0; si < slotX.length; si++) {
							int delta = SLOT_TARGETS[si] - slotX[si];
							slotX[si] += delta * 2 / 3 + 1;
							if (slotX[si] >= SLOT_TARGETS[si]) slotX[si] = SLOT_TARGETS[si];
							else done = false;
						}
						slideOffset = Draw.approach(slideOffset, 0, 2, 3);
						if (slideOffset != 0) done = false;
						// The HUD bars shift by how far slot 2 has left its rest position.
						hudShake = slotX[2] - SLOT_REST[2];
						if (done) {
							equipState = 2;
							slideTimer = 16;
						}
						break;
					case 2:
						// Cycles to the next loadout slot that holds a weapon with ammo, skipping
						// empty slots, and restarts the 16-update idle timer.
						if (KeyState.isJustPressed(1024)) {
							equipIndex++;
							equipIndex %= equippedWeapons.length;
							while (equippedWeapons[equipIndex] < 0 || ammo[weaponTable[equippedWeapons[equipIndex]][3]] == 0) {
								equipIndex++;
								equipIndex %= equippedWeapons.length;
							}
							if (equippedWeapons[equipIndex] >= 0) {
								selectWeapon(equippedWeapons[equipIndex]);
								slideTimer = 16;
							}
						}
						if (slideTimer > 0) slideTimer--;
						// After 16 updates without a press, the chosen slot flickers for 4
						// updates, then the panel closes.
						if (slideTimer == 0) {
							equipState = 3;
							slideTimer = 4;
						}
						break;
					case 3:	// flicker
						if (slideTimer > 0) slideTimer--;
						if (slideTimer == 0) equipState = 4;
						break;
					case 4:
						// Pressing the switch key while closing reopens the panel.
						if (KeyState.isJustPressed(1024)) equipState = 1;
						for (int si = 0; si < slotX.length; si++) {
							int delta = slotX[si] - SLOT_REST[si];
							slotX[si] -= delta * 2 / 3 + 1;
							if (slotX[si] <= SLOT_REST[si]) slotX[si] = SLOT_REST[si];
							else done = false;
						}
						slideOffset = Draw.approach(slideOffset, -240, 2, 3);
						if (slideOffset != -240) done = false;
						hudShake = slotX[2] - SLOT_REST[2];
						// Once closed, animations are unfrozen and the state from before the panel
						// returns.
						if (done) {
							Viewport.setFrozen(false);
							equipState = 0;
							actionState = prevAction;
						}
						break;
					// Phase 5 only shows a new weapon card, then returns to the earlier state.
					case 5:
						if (updateWeaponCard()) {
							actionState = prevAction;
							equipState = 0;
						}
						break;
					default:
						break;
				}
				break;
			}
			// Parked states allow aiming and regain energy but do not move.
			case 5: case 6:
				handleAim();
				energy += 32;
				if (energy >= 6144) energy = 6144;
				break;
			case 7:
				// After the death pose finishes, the stage ends and the stage timer starts.
				if (poseFrame.finished) {
					ended = true;
					GameObject.startStageTimer();
				}
				break;
			case 8:
				// When grabbed, the grabber is the only candidate in the targeting pass.
				clearTarget();
				considerTarget(grabbed);
				fire();
				break;
			case 9:
				stepPathBlock();
				turnToTarget();
				moveToTarget();
				break;
			default:
				break;
		}
		// A weapon unlocked since the last update opens its card now, remembering the state to
		// return to.
		if (pendingWeapon >= 0) {
			beginWeaponCard(pendingWeapon);
			prevAction = actionState;
			actionState = 4;
			equipState = 5;
			pendingWeapon = -1;
		}
		if (actionState != 4) {
			int weaponSlot = weaponTable[weaponIndex][3];
			// With no ammo, the panel opens and the first loadout slot is chosen; slot 0 takes
			// only ammo slot 0 weapons (see rebuildEquipList), so it never runs out.
			if (ammo[weaponSlot] == 0 && !UiLabels.infiniteAmmo) {
				// out of ammo
				enterWeaponSelect();
				equipIndex = 0;
				if (equippedWeapons[equipIndex] >= 0) {
					selectWeapon(equippedWeapons[equipIndex]);
				}
			}
		}
		Tracker.update(x, y, GameObject.removedObjects);
		HudRenderer.setAim(aimStart, weaponTable[weaponIndex][0]);
	}

	/**
	 * First step of each targeting pass: it ticks both cooldowns and forgets the last pass's
	 * target and scores.
	 */
	public final void clearTarget() {
		if (cooldown > 0) cooldown -= 64;
		if (meleeCooldown > 0) meleeCooldown--;
		target = null;
		bestDist = Integer.MAX_VALUE;
		bestScore = 0;
		hasPendingHit = false;
	}

	/**
	 * Scores one candidate in the cone with a clear line. It may strike in melee, hit it at once
	 * for fire mode 2, or keep it as the best target for fire.
	 */
	public final void considerTarget(GameObject candidate) {
		if (candidate == null) return;
		if (!canAttack()) return;
		int dist = distanceSquared(candidate);
		if (!isInRange(candidate, dist)) return;
		if (!StageManager.canPass(x, y, candidate)) return;
		// A melee strike needs 768 energy, a flagged candidate within 900, no melee lock and a
		// fire mode other than 2. It does 128 damage, locks melee for 5 passes and sets cooldown
		// to 320.
		if (energy >= 768 && candidate.isFlag() && meleeCooldown == 0 && dist <= 900 && weaponTable[weaponIndex][4] != 2) {
			// melee strike
			attackState = 3;
			candidate.hit(128, this);
			poseFrame.restart();
			target = null;
			meleeCooldown = 5;
			cooldown = 320;
			if (!freeEnergy || !freeAmmo) energy -= 768;
			return;
		}
		if (cooldown <= 0) {
			// Fire mode 2 hits every candidate in the cone this pass; hasPendingHit makes fire
			// charge a single round for the whole volley.
			if (weaponTable[weaponIndex][4] == 2) {
				candidate.hit(weaponTable[weaponIndex][2], this);
				hasPendingHit = true;
				return;
			}
			// Distance bonus from hitRanges plus the candidate's own priority. A higher total
			// wins; on a tie the nearer candidate wins.
			int priority = 0;
			if (dist <= hitRanges[hitRanges.length - 1][0]) {
				for (int i = 0; i < hitRanges.length; i++) {
					if (dist <= hitRanges[i][0]) { priority = hitRanges[i][1]; break; }
				}
			} else {
				priority = 0;
			}
			int total = priority + candidate.getPriority();
			if (total > bestScore) {
				target = candidate;
				bestDist = dist;
				bestScore = total;
				return;
			}
			if (total == bestScore && dist < bestDist) {
				bestDist = dist;
				target = candidate;
			}
		}
	}

	/**
	 * Last step of the pass: it charges one round if anything was hit or chosen, and shoots the
	 * chosen target. Fire mode 4 drops a blast at the target; the others hit it and draw a trail.
	 */
	public final void fire() {
		if (cooldown > 0) return;
		if (!canAttack()) return;
		if (hasPendingHit || target != null) {
			int weaponSlot = weaponTable[weaponIndex][3];
			if (!UiLabels.infiniteAmmo && ammo[weaponSlot] > 0) ammo[weaponSlot]--;
			ammoFlash = 1;
			ammoFrame.restart();
		}
		if (target != null) {
			switch (weaponTable[weaponIndex][4]) {
				case 4:
					FadeRenderer.spawn(GameObject.bombSheet, 0, target.x >> 6, target.y >> 6, 0);
					StageManager.vibrate();
					GameObject.addTrigger(weaponTable[weaponIndex][2], target.x, target.y, this);
					GameObject.sound.playSound(9, false);
					break;
				default:
					target.hit(weaponTable[weaponIndex][2], this);
					drawLine = true;
					computeShotLine();
					break;
			}
		}
		if (hasPendingHit || target != null) {
			// The weapon cooldown is added to what is left, so it counts from the current value.
			cooldown += weaponTable[weaponIndex][1];
			attackState = 1;
			throwFrames = throwDelays[weaponTable[weaponIndex][4]];
			bodyFrame.restart();
			// Muzzle action follows aimDir, mirrored with transform 2 for directions above 4.
			fireFrame.setAction(1 + Mover.FRAME_CYCLE[aimDir]);
			fireFrame.setTransform(aimDir > 4 ? 2 : 0);
			fireFrame.restart();
			target = null;
			if (soundCounter > 0) {
				soundCounter--;
			}
			if (soundCounter == 0) {
				GameObject.sound.playSound(fireSounds[weaponTable[weaponIndex][4]], false);
				soundCounter = 4;
			}
		}
	}

	/**
	 * Since && binds tighter than ||, attacks are blocked when both cooldowns are running, in
	 * attack states 2 and 4, while exhausted, or in actionStates 2, 3, 7 and 9.
	 */
	private boolean canAttack() {
		if (cooldown > 0 && meleeCooldown != 0 || attackState == 4 || attackState == 2 || isBusy()
				|| actionState == 2 || actionState == 7 || actionState == 3 || actionState == 9) {
			return false;
		}
		return true;
	}

	/**
	 * Builds the one-frame trail from 20 pixels above the player toward the target. Along the main
	 * axis it is cut to run from 30 to at most 50 pixels out; when that axis is 30 or less the
	 * full line stays.
	 */
	private void computeShotLine() {
		lineX1 = x >> 6;
		lineY1 = (y >> 6) - 20;
		lineX2 = target.x >> 6;
		lineY2 = target.getWorldY() >> 6;
		int deltaX = lineX2 - lineX1;
		int deltaY = lineY2 - lineY1;
		TileLine line = new TileLine(0, 0, deltaX, deltaY);
		// Target 100 right and 20 down: the trail runs from x + 30 to x + 50, with y taken from
		// the line through the origin.
		int x1 = lineX1, y1 = lineY1;
		// trail starts 30 pixels out and is at most 50 long
		if (Math.abs(deltaX) >= Math.abs(deltaY) && Math.abs(deltaX) > 30) {
			if (deltaX > 0) {
				lineX1 = x1 + 30;
				lineY1 = y1 + line.yAt(30);
				if (50 < deltaX) {
					lineX2 = x1 + 50;
					lineY2 = y1 + line.yAt(50);
				} else {
					lineX2 = x1 + deltaX;
					lineY2 = y1 + line.yAt(deltaX);
				}
			} else {
				lineX1 = x1 - 30;
				lineY1 = y1 + line.yAt(-30);
				if (-50 > deltaX) {
					lineX2 = x1 - 50;
					lineY2 = y1 + line.yAt(-50);
				} else {
					lineX2 = x1 + deltaX;
					lineY2 = y1 + line.yAt(deltaX);
				}
			}
		} else if (Math.abs(deltaX) <= Math.abs(deltaY) && Math.abs(deltaY) > 30) {
			if (deltaY > 0) {
				lineY1 += 30;
				lineX1 += line.xAt(30);
				if (50 < deltaY) {
					lineY2 = y1 + 50;
					lineX2 = x1 + line.xAt(50);
				} else {
					lineY2 = y1 + deltaY;
					lineX2 = x1 + line.xAt(deltaY);
				}
			} else {
				lineY1 -= 30;
				lineX1 -= line.xAt(30);
				if (-50 > deltaY) {
					lineY2 = y1 - 50;
					lineX2 = x1 + line.xAt(-50);
				} else {
					lineY2 = y1 + deltaY;
					lineX2 = x1 + line.xAt(deltaY);
				}
			}
		}
	}

	private boolean isInRange(GameObject candidate, int distance) {
		return isInFireCone(candidate.x, candidate.getWorldY(), distance);
	}

	/**
	 * Tests whether a point lies in the cone widened by aimShift each side, using two boundary
	 * lines through the player. dy is flipped so up is positive and measured from 1280 (20 pixels)
	 * above the feet.
	 */
	private boolean isInFireCone(int px, int py, int distance) {
		int dx = px - x;
		int dy = y - 1280 - py;
		// near targets get a wider cone
		int aimShift = 5;
		// aimShift is 5 unless distance fits a tighter row of aimTolerance.
		if (distance <= aimTolerance[aimTolerance.length - 1][0]) {
			for (int i = 0; i < aimTolerance.length; i++) {
				if (distance <= aimTolerance[i][0]) {
					aimShift = aimTolerance[i][1];
					break;
				}
			}
		}
		int start = aimStart - aimShift;
		int width = aimWidth + aimShift * 2;
		// Adding 360 keeps the remainder non-negative when aimStart - aimShift dips below zero.
		start += 360;
		int from = start % 360;
		int to = (from + width) % 360;
		// 90 and 270 have no finite slope, so a vertical line tested by side stands in for such a
		// boundary.
		if (from != 90 && from != 270) {
			if (to != 90 && to != 270) {
				// Boundary slope is sin / cos scaled by 16, using Draw's trig.
				int slopeA = Draw.sin(from) * 16 / Draw.cos(from);
				int slopeB = Draw.sin(to) * 16 / Draw.cos(to);
				tileLineA.set(slopeA, -16, 0);
				tileLineB.set(slopeB, -16, 0);
				if ((isFacingLeft(from) && tileLineA.below(dx, dy) || !isFacingLeft(from) && tileLineA.above(dx, dy))
						&& (isFacingLeft(to) && tileLineB.above(dx, dy) || !isFacingLeft(to) && tileLineB.below(dx, dy))) {
					return true;
				}
			} else {
				int slopeA = Draw.sin(from) * 16 / Draw.cos(from);
				tileLineA.set(slopeA, -16, 0);
				tileLineB.set(1, 0, 0);
				if ((to == 90 && tileLineB.rightOf(dx, dy) || to == 270 && tileLineB.leftOf(dx, dy))
						&& (isFacingLeft(from) && tileLineA.below(dx, dy) || !isFacingLeft(from) && tileLineA.above(dx, dy))) {
					return true;
				}
			}
		} else {
			int slopeB = Draw.sin(to) * 16 / Draw.cos(to);
			tileLineA.set(1, 0, 0);
			tileLineB.set(slopeB, -16, 0);
			if ((from == 90 && tileLineA.leftOf(dx, dy) || from == 270 && tileLineA.rightOf(dx, dy))
					&& (isFacingLeft(to) && tileLineB.above(dx, dy) || !isFacingLeft(to) && tileLineB.below(dx, dy))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True from 90 to 270 inclusive, where a boundary's inside flips between above and below.
	 */
	private static boolean isFacingLeft(int a) {
		a = a % 360;
		if (a >= 90 && a <= 270) return true;
		else return false;
	}

	/**
	 * Switches weapon while keeping the cone centred. Going from width 40 to 60 moves aimStart
	 * back by 10. Cooldown restarts at half the new weapon's; indices outside the table's 16 rows
	 * are ignored.
	 */
	private void selectWeapon(int i) {
		if (i < 0 || i >= 16) return;
		if (weaponIndex != i) {
			aimStart -= weaponTable[i][0] - aimWidth >> 1;
			aimStart = (aimStart + 360) % 360;
			aimWidth = weaponTable[i][0];
			weaponIndex = (byte) i;
			cooldown = weaponTable[weaponIndex][1] >> 1;
		}
	}

	/**
	 * Starts a scripted wait: the player stops, records the spot to return to and waits in state 1
	 * (or after state 3 ends). Type 0 links the owner whose kills count; type 1 also waits on boss
	 * health.
	 */
	public final void onEvent(byte type, int value, Spawner owner) {
		killWait[type] = value;
		setSpeedLevel((byte) 0);
		if (actionState == 3) prevAction = 1;
		else actionState = 1;
		waiting = true;
		waitFrames = 0;
		lastX = x;
		lastY = y;
		if (type == 0) {
			this.linkedOwner = owner;
			return;
		}
		if (type == 1) {
			pendingOwner = true;
			this.linkedOwner = owner;
		}
	}

	private void setSpeedLevel(byte level) {
		mode = level;
		speed = speeds[mode];
	}

	public final void onKill(GameObject victim) {
		onTargetLost(victim, true);
	}

	/**
	 * Counts down the kills needed when the lost object belongs to the linked owner; only kills
	 * add to the streak.
	 */
	public final void onTargetLost(GameObject victim, boolean killed) {
		if (killWait[0] > 0 && victim.parent == linkedOwner) {
			killWait[0]--;
			System.out.println("kill one now killTimeParam is " + killWait[0]);
		}
		if (killed) {
			addKillStreak();
		}
	}

	public final void tickSlowTimer() {
		if (killWait[2] > 0) killWait[2]--;
	}

	public final void tickStunTimer() {
		if (killWait[3] > 0) killWait[3]--;
	}

	/**
	 * Once the kill count, the boss health limit and both timers are clear, it releases the owner
	 * and waits 16 more updates before walking.
	 */
	private void updateRecovery() {
		if (!waiting) return;
		if (waitFrames == 0 && killWait[0] <= 0
				&& (!pendingOwner || GameObject.boss == null || GameObject.boss.health >> 6 <= killWait[1])
				&& killWait[2] <= 0 && killWait[3] <= 0) {
			waitFrames = 16;
			pendingOwner = false;
			if (linkedOwner != null) {
				linkedOwner.release();
				linkedOwner = null;
			}
		}
		if (waitFrames > 0) {
			waitFrames--;
			if (waitFrames == 0) {
				setSpeedLevel((byte) 1);
				waiting = false;
				actionState = 0;
			}
		}
	}

	/**
	 * A negative choice switches route at once, restarting before step 0; otherwise NavGrid
	 * handles the branch.
	 */
	public final void onPathEvent(byte newRoute, byte choice, byte linkA, byte linkB) {
		if (choice < 0) {
			if (newRoute >= 0 && this.pathId != newRoute) {
				this.pathId = newRoute;
				pathStep = -1;
			}
		} else {
			NavGrid.start(linkA, linkB, this.pathId, newRoute, choice);
		}
	}

	/**
	 * Runs on each path step: the first ends the entry run; on a route's last link a pending
	 * choice switches route; at revealStep a hidden player shows again.
	 */
	public final void onStep() {
		if (actionState == 9) {
			resetState();
		}
		byte choice;
		if (pathStep == NavGrid.countLinks(pathId) - 1 && (choice = NavGrid.takeChoice()) >= 0 && pathId != choice) {
			pathId = choice;
			pathStep = -1;
		}
		if (hidden && pathStep == revealStep) {
			hidden = false;
			HudRenderer.setVisible(true);
			revealStep = -100;
		}
	}

	/**
	 * Adjusts positive damage by game mode (-64 in mode 0, +64 in mode 2) with a floor of 64: 100
	 * in mode 0 becomes 36, raised to 64. Health 768 is twelve bars of 64.
	 */
	public final void hit(int damage, GameObject attacker) {
		if (health > 0) {
			if (damage > 0) {
				switch (GameObject.gameMode) {
					case 0:
						damage -= 64;
						break;
					case 2:
						damage += 64;
						break;
					default:
						break;
				}
				if (damage < 64) damage = 64;
			}
			if (!UiLabels.immortal) health -= damage;
			hitCount++;
			if (prevHealth != health) healthFlash = 3;
			if (health <= 0) {
				GameObject.sound.playSound(8, false);
				actionState = 7;
				removed = true;
				HudRenderer.setVisible(false);
				if (GameObject.overlay != null) {
					GameObject.overlay.notifyDeath(x, y);
				}
				attackState = 8;
				return;
			}
			GameObject.sound.playSound(7, false);
		}
		flashTimer = 42;
		HudRenderer.flash();
		FadeRenderer.spawn(GameObject.effectSheet, 0, x >> 6, (y >> 6) - 5, 0);
		// A hit starts the hit reaction unless a melee strike is locking.
		if (meleeCooldown == 0 && attackState != 2) {
			attackState = 2;
		}
	}

	/**
	 * Amount is in whole bars (<< 6), capped at 768.
	 */
	public final void heal(int amount) {
		health += amount << 6;
		if (health > 768) health = 768;
		healthFlash = 3;
	}

	public static void refillAmmo(int i) {
		if (ammo != null && i >= 0 && i < ammo.length)
			ammo[i] = maxAmmo[i];
	}

	/**
	 * Outside nightmare stages, a new weapon goes into the sorted equipList and is queued for its
	 * card. It fills the first empty loadout slot unless already there, and its ammo slot is
	 * refilled. In nightmare stages it always queues the card and fills the alternate loadout.
	 */
	public static void unlockWeapon(int i) {
		if (!StageManager.isNightmareStage()) {
			boolean newWeapon = hasWeapon(i) ? false : true;
			if (newWeapon) {
				// insert into the sorted list
				byte[] newList = new byte[equipList.length + 1];
				// Copies entries up to the first larger one, places i there, then shifts the rest:
				// {0, 3, 9} with 5 gives {0, 3, 5, 9}.
				boolean inserted = false;
				for (int l = 0; l < newList.length; l++) {
					if (!inserted) {
						if (l < equipList.length && i >= equipList[l]) {
							newList[l] = equipList[l];
						} else {
							newList[l] = (byte) i;
							inserted = true;
						}
					} else {
						newList[l] = equipList[l - 1];
					}
				}
				equipList = newList;
				pendingWeapon = i;
			}
			for (int s = 0; s < ownedWeapons.length; s++) {
				if (ownedWeapons[s] == -1) {
					ownedWeapons[s] = (byte) i;
					break;
				}
				if (ownedWeapons[s] == i) {
					break;
				}
			}
			refillAmmo(weaponTable[i][3]);
			return;
		}
		pendingWeapon = i;
		for (int s = 0; s < ownedWeaponsAlt.length; s++) {
			if (ownedWeaponsAlt[s] == -1) {
				ownedWeaponsAlt[s] = (byte) i;
				return;
			}
			if (ownedWeaponsAlt[s] == i) {
				return;
			}
		}
	}

	public static boolean hasWeapon(int n) {
		boolean found = false;
		for (int w = 0; w < equipList.length; w++) {
			if (equipList[w] == n) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * States 5, 6, 7 and 9 are the exhaustion poses.
	 */
	private boolean isBusy() {
		if (attackState != 5 && attackState != 6 && attackState != 7 && attackState != 9) {
			return false;
		}
		return true;
	}

	/**
	 * Applies a scripted pose and heading, then centres the cone on the heading: heading 2 with
	 * width 40 gives (12 % 8) * 45 - 20 = 160.
	 */
	public final void onEvent(byte newPose, byte newHeading) {
		switch (newPose) {
			case 0:
				attackState = 0;
				mode = 0;
				// Pose 0 stops the animation but a moving player keeps walking speed.
				if (speed > 0) speed = speeds[1];
				break;
			case 1:
				attackState = 1;
				mode = 0;
				break;
			case 4:
				attackState = 0;
				mode = 1;
				speed = speeds[mode];
				break;
			case 5:
				mode = 2;
				speed = speeds[mode];
				break;
			default:
				break;
		}
		heading = newHeading;
		aimStart = (6 - newHeading + 8) % 8 * 45 - (aimWidth >> 1);
		lastEvent = newPose;
	}

	/**
	 * With last pose 1, true only while the firing pose still plays; otherwise it also switches to
	 * walking.
	 */
	public final boolean isSolid() {
		switch (lastEvent) {
			case 1:
				if (attackState != 1) {
					mode = 1;
					speed = speeds[mode];
					return false;
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * Hides the HUD and stops the player, saving the speed level unless dead; endWeaponSwitch
	 * restores both.
	 */
	public final void beginWeaponSwitch() {
		prevAction = actionState;
		actionState = 3;
		if (prevAction != 7) {
			savedSpeedLevel = mode;
			mode = 0;
			speed = speeds[mode];
		}
		HudRenderer.setVisible(false);
	}

	public final void endWeaponSwitch() {
		actionState = prevAction;
		if (actionState != 7) {
			mode = savedSpeedLevel;
			speed = speeds[mode];
		}
		if (actionState != 7 && actionState != 9) {
			HudRenderer.setVisible(true);
		}
	}

	public final void onHit(GameObject k) {
		grabbed = k;
		aimAt(k);
		actionState = 8;
	}

	public final void cancelAction() {
		actionState = 3;
	}

	public final Image getImage() {
		if (bustImage == null) {
			try {
				bustImage = Image.createImage("/face/bust_rogan.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bustImage;
	}

	/**
	 * Loads the bust on first use and returns 2 when drawn, 0 when the image is missing.
	 */
	public final int drawLayer(Graphics g, int top) {
		if (bustImage == null) {
			try {
				bustImage = Image.createImage("/face/bust_rogan.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bustImage != null) {
			Draw.drawImage(g, bustImage, 93, top, 36);
			return 2;
		}
		return 0;
	}

	/**
	 * HUD images are static and load once; combo sprites and their handles are per player.
	 * comboLabel starts on the resting action 7 + killStreak.
	 */
	private void loadImages() {
		if (hudImages == null) {
			hudImages = new Image[imagePaths.length];
			for (int i = 0; i < imagePaths.length; i++) {
				try {
					hudImages[i] = Image.createImage(imagePaths[i]);
				} catch (Exception e) {}
			}
		}
		comboSprites = new Sprite[comboPaths.length];
		for (int i = 0; i < comboPaths.length; i++) {
			try {
				comboSprites[i] = new Sprite(comboPaths[i]);
			} catch (Exception e) {}
		}
		if (numberSprite == null) numberSprite = new Sprite("/ui/number");
		counterFrames = new Viewport[3];
		for (int i = 0; i < 3; i++) counterFrames[i] = numberSprite.newHandle();
		ammoFrame = comboSprites[0].newHandle();
		bonusFrame = comboSprites[1].newHandle();
		coinFrame = numberSprite.newHandle();
		coinFrame.loop = false;
		comboFrames = new Viewport[7];
		for (int i = 0; i < comboFrames.length; i++) comboFrames[i] = comboSprites[2].newHandle();
		comboBar = comboSprites[2].newHandle();
		comboLabel = comboSprites[2].newHandle();
		comboLabel.loop = false;
		comboLabel.setAction(killStreak + 7);
		comboSprites[2].newHandleAt(3, false, 0);
	}

	/**
	 * Draws health, energy, the weapon slots or current weapon, the combo bar and any weapon card.
	 */
	public final void drawStatus(Graphics g) {
		if (StageManager.isHudHidden()) return;
		g.drawImage(hudImages[0], 85 + hudShake, Draw.scale(320), 36);
		// health bars, rounded up
		int num = (prevHealth > health ? health : prevHealth) + 64 - 1 >> 6;
		// Bars round up: health 700 gives (700 + 63) >> 6 = 11. Drawing the smaller of health and
		// prevHealth lets the changed bars flash on their own.
		int numChange = Math.abs(prevHealth - health) >> 6;
		for (int i = 0; i < num; i++) {
			Draw.drawScaledRegion(g, hudImages[2], 0, 0, 13, 6, 0, hpBarX - 8 * i + hudShake, hpBarY, 24);
		}
		if (prevHealth != health) {
			if (healthFlash > 0) {
				for (int i = 0; i < numChange; i++) {
					Draw.drawScaledRegion(g, hudImages[2], (4 - healthFlash) * 13, 0, 13, 6, 0, hpBarX - 8 * (num + i) + hudShake, hpBarY, 24);
				}
				healthFlash--;
			} else {
				// When the flash ends the shown health catches up.
				prevHealth = health;
			}
		}
		// The energy image is anchored at its right edge (TOP | RIGHT), and the clip shows only
		// its rightmost energy / 6144 part; 3072 energy shows half.
		g.setClip(energyX - hudImages[3].getWidth() * energy / 6144 + hudShake, energyY, 240, hudImages[3].getHeight());
		g.drawImage(hudImages[3], energyX + hudShake, energyY, 24);
		Draw.setClip(g, 0, 0, 240, 320);
		if (prevEnergy > energy) {
			bonusFrame.drawWithLoop(g, 0, energyX - hudImages[3].getWidth() * energy / 6144 + hudShake, energyY, true, 0);
		} else if (prevEnergy < energy) {
			bonusFrame.drawWithLoop(g, 1, energyX - hudImages[3].getWidth() * energy / 6144 + hudShake, energyY, true, 0);
		}
		prevEnergy = energy;
		// Slots are drawn from 2 down to 0 so slot 0 ends on top.
		for (int i = 2; i >= 0; i--) {
			if (equipState == 0) {
				if (i == 0) Draw.drawScaledRegion(g, hudImages[4], 0, 0, 97, 24, 0, -17 + slotX[i], Draw.scale(320), 36);
				else Draw.drawScaledRegion(g, hudImages[4], 0, 24, 97, 24, 0, -17 + slotX[i], Draw.scale(320), 36);
			} else if (equipIndex == i) {
				// During the flicker phase the chosen slot alternates frames on even timer values.
				if (slideTimer % 2 == 0 && equipState == 3) {
					Draw.drawScaledRegion(g, hudImages[4], 0, 48, 97, 24, 0, -17 + slotX[i], Draw.scale(320), 36);
				} else {
					Draw.drawScaledRegion(g, hudImages[4], 0, 0, 97, 24, 0, -17 + slotX[i], Draw.scale(320), 36);
				}
			} else {
				Draw.drawScaledRegion(g, hudImages[4], 0, 24, 97, 24, 0, -17 + slotX[i], Draw.scale(320), 36);
			}
			if (equipState > 0 && equippedWeapons[i] >= 0) {
				int weap = weaponTable[equippedWeapons[i]][4];
				int weaponSlot = weaponTable[equippedWeapons[i]][3];
				Draw.drawScaledRegion(g, hudImages[5], equippedWeapons[i] == weaponIndex ? 32 : 0, 16 * weap, 32, 16, 0, slotX[i], weaponRowY, 20);
				ammoFrame.drawWithLoop(g, weaponSlot + (equippedWeapons[i] == weaponIndex ? 6 : 0), slotX[i] + 32, weaponRowY, false, 0);
				// The digit loop stops after the first counter that shows the unlimited symbol
				// (action 30 or 31).
				drawNumber(ammo[weaponSlot], equippedWeapons[i] == weaponIndex, 10);
				for (int cn = 0; cn < 3; cn++) {
					counterFrames[cn].paintStatic(g, slotX[i] + 41 + 6 * cn, weaponRowY);
					if (counterFrames[cn].action == 31 || counterFrames[cn].action == 30) break;
				}
			}
		}
		if (equipState > 0) {
			// The name strip and its lines slide in with slideOffset.
			int lineX = -slideOffset;
			g.setColor(0xFFC600);
			g.drawLine(lineX, 265, lineX + 240, 265);
			g.drawLine(lineX, 287, lineX + 240, 287);
			g.setColor(0x4B201A);
			g.drawLine(lineX, 266, lineX + 240, 266);
			g.drawLine(lineX, 286, lineX + 240, 286);
			drawWeaponName(g, weaponIndex, slideOffset + 120, 270, 17);
		} else if (weaponIndex >= 0) {
			int weap = weaponTable[weaponIndex][4];
			int weaponSlot = weaponTable[weaponIndex][3];
			Draw.drawScaledRegion(g, hudImages[5], 32, 16 * weap, 32, 16, 0, 0, weaponRowY, 20);
			// Six actions later is the current weapon's icon, and six more flash it after a shot
			// until the animation ends.
			ammoFrame.drawWithLoop(g, weaponSlot + 6 + (ammoFlash > 0 ? 6 : 0), 32, weaponRowY, false, 0);
			if (ammoFrame.finished) ammoFlash = 0;
			drawNumber(ammo[weaponSlot], true, 20);
			for (int cn = 0; cn < 3; cn++) {
				counterFrames[cn].draw(g, 41 + 6 * cn, weaponRowY, 0);
				if (counterFrames[cn].action == 31 || counterFrames[cn].action == 30) break;
			}
		}
		drawComboBar(g);
		if (equipState == 5) {
			drawWeaponCard(g);
		}
		Draw.drawImage(g, hudImages[7], 240, 320, 40);
	}

	/**
	 * Opens the weapon panel on the slot holding the current weapon, or slot 0 if it is not in the
	 * loadout.
	 */
	private void enterWeaponSelect() {
		equipIndex = -1;
		if (!StageManager.isNightmareStage()) equippedWeapons = ownedWeapons;
		else equippedWeapons = ownedWeaponsAlt;
		for (int e = 0; e < equippedWeapons.length; e++) {
			if (weaponIndex == equippedWeapons[e]) {
				equipIndex = e;
				break;
			}
		}
		if (equipIndex < 0) {
			equipIndex = 0;
			if (equippedWeapons[equipIndex] >= 0) selectWeapon(equippedWeapons[equipIndex]);
		}
		prevAction = actionState;
		actionState = 4;
		equipState = 1;
		GameObject.sound.playSound(12, false);
	}

	/**
	 * Sets the three counters to hundreds, tens and units, adding offset when highlighted: 157
	 * with offset 20 gives actions 21, 25 and 27. A negative number sets only the first counter to
	 * the unlimited symbol.
	 */
	private void drawNumber(int number, boolean highlighted, int offset) {
		if (number < 0) {
			counterFrames[0].setAction(highlighted ? 31 : 30);
			counterFrames[0].loop = false;
			return;
		}
		int c = number / 100;
		int d = number % 100 / 10;
		int e = number % 10 / 1;
		counterFrames[0].setAction(c + (highlighted ? offset : 0));
		counterFrames[1].setAction(d + (highlighted ? offset : 0));
		counterFrames[2].setAction(e + (highlighted ? offset : 0));
		counterFrames[0].loop = false;
		counterFrames[1].loop = false;
		counterFrames[2].loop = false;
	}

	public final boolean isWeaponPanelOpen() {
		if (equipState > 0)
			return true;
		else return false;
	}

	/**
	 * Each time the timer runs out the bar drops a level; when it empties above streak 1, the
	 * streak falls by one and the bar refills to 7.
	 */
	public final void updateCombo() {
		comboTimer--;
		if (comboTimer <= 0) {
			comboLevel--;
			if (comboLevel <= 0) {
				comboLevel = 0;
				if (killStreak > 1) {
					killStreak--;
					comboLevel = 7;
					comboLabel.setAction(16 + killStreak);
					comboLabel.restart();
				}
			}
			comboTimer = COMBO_TIMES[killStreak - 1];
		}
	}

	public final void resetCombo() {
		killStreak = 1;
		comboLevel = 0;
	}

	private void drawComboBar(Graphics g) {
		comboBar.drawWithLoop(g, comboLevel, 240, 0, false, 0);
		comboLabel.draw(g, 240, 0);
		if (comboLabel.finished) comboLabel.setAction(7 + killStreak);
	}

	/**
	 * Each kill adds a level; passing 7 raises the streak and empties the bar, and at streak 5 the
	 * bar holds at 7. The timer resets to the new streak's period.
	 */
	private void addKillStreak() {
		comboLevel++;
		if (comboLevel > 7) {
			if (killStreak < 5) {
				killStreak++;
				comboLevel = 0;
				comboLabel.setAction(11 + killStreak);
				comboLabel.restart();
			} else {
				comboLevel = 7;
			}
		}
		comboTimer = COMBO_TIMES[killStreak - 1];
	}

	/**
	 * Adds half a period, capped at a full one: streak 2 (period 20) takes 5 to 15, and 15 to 20.
	 */
	public final void extendComboTimer() {
		comboTimer += COMBO_TIMES[killStreak - 1] >> 1;
		if (comboTimer > COMBO_TIMES[killStreak - 1]) comboTimer = COMBO_TIMES[killStreak - 1];
	}

	public final void raiseCombo() {
		if (killStreak < 5) {
			killStreak++;
			if (comboLevel == 0) {
				comboLevel = 1;
			}
			comboTimer = COMBO_TIMES[killStreak - 1];
			comboLabel.setAction(11 + killStreak);
			comboLabel.restart();
		} else {
			comboLevel = 7;
			comboTimer = COMBO_TIMES[killStreak - 1];
		}
	}

	/**
	 * Pixel position for the camera, 20 pixels above the feet.
	 */
	public final int getX() {
		return x >> 6;
	}

	public final int getY() {
		return (y >> 6) - 20;
	}

	public final void hideUntilStep(byte step) {
		revealStep = step;
		hidden = true;
		HudRenderer.setVisible(false);
	}

	public final void setMoveTarget(int x, int y) {
		hasMoveTarget = true;
		moveTargetX = x;
		moveTargetY = y;
	}

	public final boolean isStandingAtTarget() {
		if (actionState == 5) return true;
		return false;
	}

	public final void reviveIfAlive() {
		if (!removed) {
			actionState = 0;
			setSpeedLevel((byte) 1);
		}
	}

	public final void enterDeadState() {
		actionState = 6;
		setSpeedLevel((byte) 0);
	}

	/**
	 * In state 0 it delays steering. When waiting, it starts a sprint back to lastX and lastY, or
	 * to the current path node if the player has not moved.
	 */
	public final void setDelay(int delay) {
		switch (actionState) {
			case 0:
				pendingDelay = delay;
				return;
			case 1:
				actionState = 2;
				if (x == lastX && y == lastY) {
					Camera p = NavGrid.getNode(pathId, pathStep);
					if (p != null) {
						targetX = p.x << 6;
						targetY = p.y << 6;
					}
				} else {
					targetX = lastX;
					targetY = lastY;
				}
				speed = speeds[2];
				break;
			default:
				break;
		}
	}

	public final boolean isMoving() {
		if (actionState == 2) return true;
		return false;
	}

	/**
	 * Returns the angle to the same return point setDelay would choose.
	 */
	public final int computeSpawnScore() {
		int nx = 0;
		int ny = 0;
		if (x == lastX && y == lastY) {
			Camera p = NavGrid.getNode(pathId, pathStep);
			if (p != null) {
				nx = p.x << 6;
				ny = p.y << 6;
			}
		} else {
			nx = lastX;
			ny = lastY;
		}
		return angleTo(nx, ny, 0);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void stun() {
		stunTimer = 160;
	}

	/**
	 * After reading the base state, faces the first path node, centres the cone and points the
	 * camera at a fixed spot 20 pixels above that node; with no path the camera goes to the
	 * origin.
	 */
	public final void readState(DataInputStream in) throws IOException {
		super.readState(in);
		if (pathId >= 0) {
			Camera p = NavGrid.getNode(pathId, 0);
			if (p != null) {
				angle = angleTo(p.x << 6, p.y << 6, 0);
				heading = GameObject.angleToDirection(360 - angle);
				aimStart = (6 - heading + 8) % 8 * 45 - (aimWidth >> 1);
				HudRenderer.setAim(aimStart, weaponTable[weaponIndex][0]);
				final int focusX = p.x;
				final int focusY = p.y - 20;
				StageManager.setFollowTarget(new InputState() {
					private final int x = focusX;
					private final int y = focusY;

					public final int getX() {
						return x;
					}

					public final int getY() {
						return y;
					}
				});
				StageManager.resetCamera();
			}
		} else {
			StageManager.camera.x = 0;
			StageManager.camera.y = 0;
		}
	}

	public final void aimAt(GameObject k) {
		if (k == null) return;
		int fx = k.x - x;
		int fy = k.y - y;
		// The angle from atan2 is mirrored (360 minus it) before it becomes a direction, matching
		// the other angle-to-direction calls here.
		aimDir = GameObject.angleToDirection(360 - MathUtil.atan2(fy, fx));
	}

	private void handleAim() {
		if (flashTimer > 0) {
			flashTimer--;
			turnSpeed = 10;
		} else {
			turnSpeed = 15;
		}
		if (!hidden) {
			// Stun only wears off while the player is shown.
			if (stunTimer > 0) stunTimer--;
			// controls are reversed while stunned
			if (KeyState.isHeld(KeyState.LEFT))
				aimStart += stunTimer > 0 ? -turnSpeed : turnSpeed;
			if (KeyState.isHeld(KeyState.RIGHT))
				aimStart -= stunTimer > 0 ? -turnSpeed : turnSpeed;
			// SELECT turns the cone around by 180 degrees.
			if (KeyState.isJustPressed(KeyState.SELECT)) aimStart += 180;
			aimStart = (aimStart + 360) % 360;
		}
		if (KeyState.isJustPressed(1024)) {
			enterWeaponSelect();
		}
	}

	/**
	 * UP raises the speed level up to 2 and turns a hit reaction into the 24-frame state 4; DOWN
	 * lowers it but not below walking.
	 */
	private void handleMove() {
		if (KeyState.isJustPressed(KeyState.UP)) {
			if (attackState == 2) {
				attackState = 4;
				attackFrames = 24;
			}
			if (mode < speeds.length - 1) {
				mode++;
				setSpeedLevel(mode);
			}
		}
		if (KeyState.isJustPressed(KeyState.DOWN) && mode > 1) {
			mode--;
			setSpeedLevel(mode);
		}
		if (KeyState.isJustPressed(2048)) {
			NavGrid.toggle();
		}
	}

	/**
	 * Same slot lookup as enterWeaponSelect, without opening the panel.
	 */
	public final void resetTargetState() {
		equipIndex = -1;
		if (!StageManager.isNightmareStage()) equippedWeapons = ownedWeapons;
		else equippedWeapons = ownedWeaponsAlt;
		for (int e = 0; e < equippedWeapons.length; e++) {
			if (weaponIndex == equippedWeapons[e]) {
				equipIndex = e;
				break;
			}
		}
		if (equipIndex < 0) {
			equipIndex = 0;
			if (equippedWeapons[equipIndex] >= 0) selectWeapon(equippedWeapons[equipIndex]);
		}
	}

	/**
	 * Puts the other mover one step behind on this path, travelling the other way.
	 */
	public final void transferTo(Mover m) {
		m.setPath(pathId, (short) (pathStep + (forward ? -1 : 1)));
		m.forward = !forward;
	}

	public final void addScore(int delta) {
		addScore(delta, true);
	}

	/**
	 * Scales by the mode multiplier over 10 and, by default, by the streak: 100 at streak 3 with a
	 * multiplier of 10 adds 300.
	 */
	public final void addScore(int delta, boolean useMultiplier) {
		if (useMultiplier) {
			score += delta * killStreak * GameObject.scoreMultipliers[GameObject.gameMode] / 10;
		} else {
			score += delta * GameObject.scoreMultipliers[GameObject.gameMode] / 10;
		}
	}

	public final void addBonusScore(int delta) {
		bonus += delta * GameObject.scoreMultipliers[GameObject.gameMode] / 10;
	}

	/**
	 * Darkens the screen and picks the clear or death music; drawResult then starts from state 0.
	 */
	public final void beginResults() {
		resultState = 0;
		StageManager.fillScreen(0xc0000000);
		if (removed) {
			GameObject.sound.playMusic(6, false);
			return;
		}
		GameObject.sound.playMusic(5, false);
	}

	/**
	 * End-of-stage tally, driven by resultState. 0 computes totals, 1 and 2 wait and shake, 3
	 * slides rows in, 4 pays coins, 5 counts the values, and 6 holds.
	 */
	public final void drawResult(Graphics g) {
		if (resultTimer > 0) {
			resultTimer--;
		}
		if (resultState != 0 && resultState != 1) {
			drawStampIcon(g, removed ? (byte) 1 : (byte) 2, 120, 24, 17);
		}
		boolean finishAnim = true;
		switch (resultState) {
			case 0:
				resultTimer = 20;
				slideX[0] = -125;
				slideX[1] = 320;
				slideX[2] = -125;
				slideX[3] = 320;
				resultState = 1;
				// Time bonus by hits taken: none 5000, under 6 2000, under 11 1000, otherwise 500.
				if (perfect && boosted) bonus += 1000;
				if (removed) timeScore = 0;
				else if (hitCount < 1) timeScore += 5000;
				else if (hitCount < 6) timeScore += 2000;
				else if (hitCount < 11) timeScore += 1000;
				else timeScore += 500;
				resultValues[0] = score;
				resultValues[1] = bonus;
				resultValues[2] = timeScore;
				resultValues[3] = GameObject.stageMode ? stageScore : totalScore;
				// On death the three values are negated so they subtract: a score of 3000 takes
				// 3000 off the running total.
				if (removed) {
					for (int i = 0; i < 3; i++) resultValues[i] *= -1;
				}
				// Stage mode adds to stageScore, floored at 0; otherwise totalScore is kept
				// between 0 and 999999 and a death is counted.
				if (GameObject.stageMode) {
					for (int i = 0; i < 3; i++) stageScore += resultValues[i];
					if (stageScore < 0) stageScore = 0;
					resultTargets[3] = stageScore;
				} else {
					for (int i = 0; i < 3; i++) totalScore += resultValues[i];
					if (totalScore < 0) totalScore = 0;
					if (totalScore > 999999) totalScore = 999999;
					resultTargets[3] = totalScore;
					if (removed) totalDeaths++;
				}
				// Coins come only from a clear: a sum of 12500 pays 12 coins in state 4.
				resultSum = 0;
				if (!removed) {
					for (int i = 0; i < 3; i++) resultSum += resultValues[i];
				}
				break;
			case 1:
				if (resultTimer == 0) {
					resultState = 2;
					StageManager.vibrate();
					resultTimer = 15;
				}
				break;
			case 2:
				if (resultTimer == 0) resultState = 3;
				break;
			case 3:
				for (int i = 0; i < rowX.length; i++) {
					drawResultRow(g, i, slideX[i], slideTargetsY[i]);
					slideX[i] = Draw.approach(slideX[i], 80, 2, 3);
					if (slideX[i] != 80) finishAnim = false;
				}
				if (finishAnim) {
					resultState = 4;
					resultTimer = 15;
				}
				break;
			case 4:
				if (resultTimer == 0) {
					resultState = 5;
					addCoins(resultSum / 1000);
				}
				for (int i = 0; i < rowX.length; i++) {
					drawResultRow(g, i, slideX[i], slideTargetsY[i]);
				}
				break;
			case 5:
				for (int i = 0; i < rowX.length; i++) {
					drawResultRow(g, i, slideX[i], slideTargetsY[i]);
					// Rows 0 to 2 have target 0, so they count down while the total row counts to
					// its new value.
					resultValues[i] = Draw.approach(resultValues[i], resultTargets[i], 1, 3);
					if (resultValues[i] != resultTargets[i]) finishAnim = false;
				}
				if (finishAnim) {
					resultState = 6;
				}
				break;
			case 6:
				for (int i = 0; i < rowX.length; i++) {
					drawResultRow(g, i, slideX[i], slideTargetsY[i]);
				}
				break;
			default:
				break;
		}
		if (resultState >= 3) drawCoinCounter(g);
	}

	public final boolean isResultDone() {
		if (resultState == 6) return true;
		return false;
	}

	private static void drawStampIcon(Graphics g, byte type, int x, int y, int anchor) {
		Draw.drawRegion(g, hudImages[6], stampRects[type][0], stampRects[type][1],
				stampRects[type][2], stampRects[type][3], 0, x, y, anchor);
	}

	private void drawResultRow(Graphics g, int row, int x, int y) {
		MenuScreen.drawLabelAt(g, rowX[row], x, y);
		x += 65;
		MenuScreen.drawNumber(g, resultValues[row], x, y, 7);
	}

	/**
	 * Loads the equip screen art once; one failure skips the rest of the try and is swallowed. It
	 * then sets up stat counters and positions.
	 */
	public static void loadShopImages() {
		try {
			if (equipImages == null) {
				equipImages = new Image[equipImageNames.length];
				for (int e = 0; e < equipImageNames.length; e++) {
					equipImages[e] = Image.createImage(equipImageNames[e]);
				}
			}
			if (equipImages2 == null) {
				equipImages2 = new Image[equipImageNames2.length];
				for (int e = 0; e < equipImageNames2.length; e++) {
					equipImages2[e] = Image.createImage(equipImageNames2[e]);
				}
			}
			if (gunNameImage == null) gunNameImage = Image.createImage("/ui/gun_name.png");
			if (gunLargeList == null) gunLargeList = Image.createImage("/ui/gun_large_list.png");
			if (gunImage == null) gunImage = Image.createImage("/ui/gun.png");
			if (bulletIcon == null) bulletIcon = Image.createImage("/ui/bullet_icon.png");
			if (gunInfoFont == null) gunInfoFont = Image.createImage("/ui/gun_info_font.png");
		} catch (Exception e) {}
		initEquipImages();
		equipPos = new int[equipImageNames.length][2];
		equipMode = 0;
	}

	/**
	 * Snapshots the loadout so leaving the screen saves only when something changed.
	 */
	public static void beginEquipScreen() {
		equipMode = 0;
		displayList = equipList;
		for (int s = 0; s < statDisplay.length; s++) statDisplay[s] = 0;
		ownedWeaponsCopy = new byte[ownedWeapons.length];
		for (int s = 0; s < ownedWeapons.length; s++) ownedWeaponsCopy[s] = ownedWeapons[s];
		equipSel = 0;
		rebuildEquipList();
	}

	/**
	 * Advances the equip screen one frame; returns true when the player leaves it.
	 */
	public static boolean updateEquipScreen() {
		switch (equipMode) {
			case 0:
				// Panels start at their off-screen positions, then slide in two at a time.
				for (int i = 0; i < equipPos.length; i++) {
					equipPos[i][0] = equipStartPos[i][0];
					equipPos[i][1] = equipStartPos[i][1];
				}
				equipMode = 1;
				break;
			case 1: {
				boolean done = true;
				for (int ei = 0; ei < 2; ei++) {
					for (int ej = 0; ej < 2; ej++) {
						equipPos[ei][ej] = Draw.approach(equipPos[ei][ej], equipTargetPos[ei][ej], 2, 3);
						if (equipPos[ei][ej] != equipTargetPos[ei][ej]) done = false;
					}
				}
				if (done) equipMode = 2;
				break;
			}
			case 2: {
				boolean done = true;
				for (int ei = 2; ei < 4; ei++) {
					for (int ej = 0; ej < 2; ej++) {
						equipPos[ei][ej] = Draw.approach(equipPos[ei][ej], equipTargetPos[ei][ej], 2, 3);
						if (equipPos[ei][ej] != equipTargetPos[ei][ej]) done = false;
					}
				}
				if (done) equipMode = 3;
				break;
			}
			case 3: {
				boolean done = true;
				for (int ei = 4; ei < 6; ei++) {
					for (int ej = 0; ej < 2; ej++) {
						equipPos[ei][ej] = Draw.approach(equipPos[ei][ej], equipTargetPos[ei][ej], 2, 3);
						if (equipPos[ei][ej] != equipTargetPos[ei][ej]) done = false;
					}
				}
				if (done) equipMode = 4;
				break;
			}
			case 4:
				equipPreview = ownedWeapons[equipSel];
				equipMode = 5;
				break;
			case 5:
				// choosing a slot
				if (KeyState.isJustPressed(KeyState.UP)) {
					// Slot choice wraps among the three slots and rebuilds the list for the new
					// slot.
					equipSel--;
					equipSel += ownedWeapons.length;
					equipSel %= ownedWeapons.length;
					MenuScreen.setArrowIdle((byte) 0);
					rebuildEquipList();
				}
				if (KeyState.isJustPressed(KeyState.DOWN)) {
					equipSel++;
					equipSel += ownedWeapons.length;
					equipSel %= ownedWeapons.length;
					MenuScreen.setArrowIdle((byte) 1);
					rebuildEquipList();
				}
				if (KeyState.isJustPressed(KeyState.SELECT | 0x20000)) {
					equipMode = 6;
					equipScroll = 0;
					equipScrollTop = 0;
				}
				equipPreview = ownedWeapons[equipSel];
				// Leaving saves only when the loadout differs from the snapshot.
				if (KeyState.isJustPressed(262144)) {
					boolean updated = false;
					for (int d = 0; d < ownedWeapons.length; d++) {
						if (ownedWeaponsCopy[d] != ownedWeapons[d]) {
							updated = true;
							break;
						}
					}
					if (updated) saveWeapons();
					return true;
				}
				break;
			case 6:
				// choosing a weapon from the list
				if (KeyState.isJustPressed(KeyState.UP)) {
					// Eight rows are visible; wrapping to the last entry shows the last page, and
					// the top follows the cursor up.
					equipScroll--;
					equipScroll += displayList.length;
					equipScroll %= displayList.length;
					if (displayList.length > 8) {
						if (equipScroll == displayList.length - 1)
							equipScrollTop = equipScroll - 8 + 1;
						else if (equipScrollTop > equipScroll)
							equipScrollTop = equipScroll;
					}
					MenuScreen.setArrowIdle((byte) 0);
				}
				if (KeyState.isJustPressed(KeyState.DOWN)) {
					equipScroll++;
					equipScroll += displayList.length;
					equipScroll %= displayList.length;
					if (displayList.length > 8) {
						if (equipScroll == 0)
							equipScrollTop = 0;
						else if (equipScroll - equipScrollTop >= 8)
							equipScrollTop = equipScroll - 8 + 1;
					}
					MenuScreen.setArrowIdle((byte) 1);
				}
				if (KeyState.isJustPressed(KeyState.SELECT | 0x20000)) {
					equipMode = 5;
					// The chosen entry fills the slot; -1 from the list empties it.
					ownedWeapons[equipSel] = displayList[equipScroll];
					rebuildEquipList();
				}
				if (KeyState.isJustPressed(262144)) {
					equipMode = 5;
				}
				equipPreview = displayList[equipScroll];
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Draws panels, then from mode 5 the loadout slots, the scrolling list, the preview, ammo
	 * counts and arrows.
	 */
	public static void drawEquipScreen(Graphics g) {
		if (equipMode == 0) return;
		for (int e = 0; e < equipImages.length; e++) {
			Draw.drawImage(g, equipImages[e], equipPos[e][0], equipPos[e][1], 0);
		}
		if (equipMode > 4) {
			for (int i = 0; i < ownedWeapons.length; i++) {
				if (i == equipSel) {
					Draw.drawRegion(g, equipImages2[0], gunIconRects[0][0], gunIconRects[0][1], gunIconRects[0][2], gunIconRects[0][3],
							0, 7 + equipPos[2][0], 12 + 40 * i + equipPos[2][1], 20);
					Draw.drawRegion(g, equipImages2[0], gunIconRects[2 + i][0], gunIconRects[2 + i][1], gunIconRects[2 + i][2], gunIconRects[2 + i][3],
							0, 7 + equipPos[2][0], 13 + 40 * i + equipPos[2][1], 20);
					if (ownedWeapons[i] >= 0) {
						drawGunIcon(g, ownedWeapons[i], 8 + equipPos[2][0], 13 + 40 * i + equipPos[2][1], 20);
					}
				} else {
					Draw.drawRegion(g, equipImages2[0], gunIconRects[1][0], gunIconRects[1][1], gunIconRects[1][2], gunIconRects[1][3],
							0, 7 + equipPos[2][0], 28 + 40 * i + equipPos[2][1], 20);
					Draw.drawRegion(g, equipImages2[0], gunIconRects[5 + i][0], gunIconRects[5 + i][1], gunIconRects[5 + i][2], gunIconRects[5 + i][3],
							0, 7 + equipPos[2][0], 34 + 40 * i + equipPos[2][1], 20);
					if (ownedWeapons[i] >= 0) {
						Draw.drawRegion(g, gunImage, 32, weaponTable[ownedWeapons[i]][4] * 16, 32, 16,
								0, 23 + equipPos[2][0], 30 + 40 * i + equipPos[2][1], 20);
					}
				}
			}
			// Draws up to eight rows from equipScrollTop, highlighting the cursor in mode 6.
			for (int i = 0; i < 8 && i + equipScrollTop < displayList.length; i++) {
				if (equipMode == 6 && equipScroll == i + equipScrollTop) {
					g.setColor(0x92FF00);
					Draw.fillRect(g, 5 + equipPos[0][0], 11 + 16 * i + equipPos[0][1], 140, 15);
				}
				if (displayList[i + equipScrollTop] < 0) {
					drawWeaponName(g, -1, 10 + equipPos[0][0], 12 + 16 * i + equipPos[0][1], 20);
				} else {
					drawWeaponName(g, displayList[i + equipScrollTop], 10 + equipPos[0][0], 12 + 16 * i + equipPos[0][1], 20);
				}
			}
			if (displayList.length > 8) {
				// scroll bar
				int scrollHeight = 7232 / displayList.length;
				// Thumb height in 1/64 pixels is 7232 / length: 12 entries give 602, or 9 pixels,
				// moved 9 pixels per entry.
				g.setColor(0xFFC600);
				Draw.fillRect(g, 149 + equipPos[0][0], 30 + (scrollHeight >> 6) * equipScroll + equipPos[0][1], 8, scrollHeight >> 6);
				if ((scrollHeight >> 6) - 2 > 0) {
					g.setColor(0x4B201A);
					Draw.fillRect(g, 149 + equipPos[0][0] + 1, 30 + (scrollHeight >> 6) * equipScroll + equipPos[0][1] + 1, 6, (scrollHeight >> 6) - 2);
				}
			}
			drawWeaponDetail(g);
			for (int i = 1; i < 5; i++) {
				// Nightmare stages show savedAmmo rather than the refilled session ammo.
				drawAmmoCount(g, StageManager.isNightmareStage() ? savedAmmo[i] : ammo[i], 22 + 58 * (i - 1) + equipPos[3][0], 4 + equipPos[3][1], true);
				drawAmmoCount(g, maxAmmo[i], 40 + 58 * (i - 1) + equipPos[3][0], 11 + equipPos[3][1], false);
			}
			switch (equipMode) {
				case 5:
					MenuScreen.drawArrow(g, (byte) 0, equipPos[2][0] + 40, equipPos[2][1] + 9);
					MenuScreen.drawArrow(g, (byte) 1, equipPos[2][0] + 40, equipPos[2][1] + 142);
					return;
				case 6:
					MenuScreen.drawArrow(g, (byte) 0, equipPos[0][0] + 80, equipPos[0][1] + 9);
					MenuScreen.drawArrow(g, (byte) 1, equipPos[0][0] + 80, equipPos[0][1] + 142);
					return;
				default:
					return;
			}
		}
	}

	/**
	 * Icons sit in a grid three wide of 62 by 51: weapon 4 is at (62, 51).
	 */
	public static void drawGunIcon(Graphics g, int i, int x, int y, int anchor) {
		Draw.drawRegion(g, gunLargeList, i % 3 * 62, i / 3 * 51, 62, 51, 0, x, y, anchor);
	}

	private static void drawWeaponName(Graphics g, int weapon, int wx, int wy, int anchor) {
		if (weapon < 0) {
			// blank entry is the last row of the image
			Draw.drawRegion(g, gunNameImage, 0, gunNameImage.getHeight() - 14, gunNameImage.getWidth(), 14, 0, wx, wy, anchor);
			return;
		}
		Draw.drawRegion(g, gunNameImage, 0, 14 * weapon, gunNameImage.getWidth(), 14, 0, wx, wy, anchor);
	}

	private static void initEquipImages() {
		if (paramNumbers == null) {
			try {
				paramNumbers = Image.createImage("/parameter_number.png");
			} catch (Exception e) {}
		}
		if (numberSprite == null) numberSprite = new Sprite("/ui/number");
		statDisplay = new int[4];
	}

	private static void drawDigits3(Graphics g, int number, int dx, int dy) {
		drawNumberDigits(g, number, dx, dy, 3, true);
	}

	/**
	 * Skips leading zeros but always draws the last digit. With fixedWidth a digit keeps its place
	 * column; otherwise digits pack left. 42 in three places draws at columns 1 and 2, or 0 and 1.
	 * A negative number draws one symbol in the last column.
	 */
	private static void drawNumberDigits(Graphics g, int number, int dx, int dy, int digits, boolean fixedWidth) {
		dx += 7;
		if (number < 0) {
			Draw.drawScaledRegion(g, paramNumbers, 70, 0, 14, 11, 0, Draw.scale(dx) + (digits - 1) * 7, Draw.scale(dy), 24);
			return;
		}
		int divisor = 1;
		for (int p = 0; p < digits - 1; p++) divisor *= 10;
		boolean leadingZero = true;
		int drawn = 0;
		for (int i = 0; i < digits; i++) {
			int digit = number / divisor % 10;
			divisor /= 10;
			if (digit > 0 || !leadingZero || i == digits - 1) {
				Draw.drawScaledRegion(g, paramNumbers, 7 * digit, 0, 7, 11, 0, Draw.scale(dx) + 7 * (fixedWidth ? i : drawn), Draw.scale(dy), 24);
				leadingZero = false;
				drawn++;
			}
		}
	}

	/**
	 * displayCoin steps toward gameCoin on each call, so the counter rolls.
	 */
	public static void drawCoinCounter(Graphics g) {
		Draw.drawScaledRegion(g, paramNumbers, 91, 0, 12, 13, 0, 1 + Draw.scale(20), Draw.scale(2), 20);
		displayCoin = Draw.approach(displayCoin, gameCoin, 2, 3);
		drawNumberDigits(g, displayCoin, Draw.scaled(16) + 20, 4, 7, false);
	}

	/**
	 * Three fixed digit places without leading zeros; highlighted digits use actions 10 higher,
	 * and negatives show the unlimited symbol.
	 */
	private static void drawAmmoCount(Graphics g, int value, int dx, int dy, boolean highlighted) {
		if (value < 0) {
			numberSprite.drawWithLoop(g, (byte) (highlighted ? 31 : 30), Draw.scale(dx), Draw.scale(dy), false, (short) 0);
			return;
		}
		int divisor = 100;
		boolean leadingZero = true;
		for (int i = 0; i < 3; i++) {
			int digit = value / divisor % 10;
			divisor /= 10;
			if (digit > 0 || !leadingZero || i == 2) {
				numberSprite.drawWithLoop(g, (byte) (highlighted ? digit + 10 : digit), Draw.scale(dx) + 6 * i, Draw.scale(dy), false, (short) 0);
				leadingZero = false;
			}
		}
	}

	/**
	 * Draws the preview weapon's icon, name, ammo type and four stats, each counting up toward its
	 * value.
	 */
	private static void drawWeaponDetail(Graphics g) {
		if (equipPreview < 0) return;
		drawGunIcon(g, equipPreview, 5 + equipPos[1][0], 11 + equipPos[1][1], 20);
		Draw.drawRegion(g, gunImage, 32, weaponTable[equipPreview][4] * 16, 32, 16, 0, 72 + equipPos[1][0], 11 + equipPos[1][1], 20);
		drawWeaponName(g, equipPreview, 108 + equipPos[1][0], 12 + equipPos[1][1], 20);
		Draw.drawRegion(g, bulletIcon, 15 * weaponTable[equipPreview][3], 0, 15, 15, 0, 219 + equipPos[1][0], 6 + equipPos[1][1], 20);
		for (int j = 0; j < slotOffsets.length; j++) {
			Draw.drawRegion(g, gunInfoFont, 0, 15 * j, gunInfoFont.getWidth(), 15, 0,
					slotOffsets[j][0] + equipPos[1][0], slotOffsets[j][1] + equipPos[1][1], 20);
			int value = 0;
			switch (j) {
				case 0:
					value = weaponTable[equipPreview][2];
					break;
				case 1:
					value = weaponTable[equipPreview][1];
					break;
				case 2:
					value = weaponTable[equipPreview][0];
					break;
				case 3:
					value = maxAmmo[weaponTable[equipPreview][3]];
					break;
				default:
					break;
			}
			statDisplay[j] = Draw.approach(statDisplay[j], value, 2, 3);
			drawDigits3(g, statDisplay[j], slotOffsets[j][0] + equipPos[1][0] + 41, slotOffsets[j][1] + equipPos[1][1] + 2);
		}
	}

	/**
	 * Slot 0 lists only weapons using ammo slot 0; other slots list every unlocked weapon, led by
	 * -1 when the slot is filled so it can be emptied. The cursor wraps into range and the view
	 * returns to the top.
	 */
	private static void rebuildEquipList() {
		byte[] newList;
		if (equipSel == 0) {
			// the first slot only takes weapons without limited ammo
			int count = 0;
			for (int p = 0; p < equipList.length; p++) {
				if (weaponTable[equipList[p]][3] == 0) {
					count++;
				}
			}
			newList = new byte[count];
			int j = 0;
			for (int p = 0; p < equipList.length; p++) {
				if (weaponTable[equipList[p]][3] == 0) {
					newList[j] = equipList[p];
					j++;
				}
			}
		} else {
			int extra = 0;
			if (ownedWeapons[equipSel] >= 0) {
				extra = 1;
			}
			newList = new byte[equipList.length + extra];
			if (ownedWeapons[equipSel] >= 0) {
				newList[0] = -1;
			}
			int j = extra;
			for (int p = 0; p < equipList.length; p++) {
				newList[j] = equipList[p];
				j++;
			}
		}
		displayList = newList;
		equipScroll += displayList.length;
		equipScroll %= displayList.length;
		equipScrollTop = 0;
	}

	/**
	 * Record 2 holds a count byte, that many weapon indices, then the three loadout bytes; with no
	 * record, only weapon 0 is owned.
	 */
	public static void loadWeapons() {
		ByteArrayInputStream bais;
		if ((bais = RecordStorage.loadRecordStream((byte) 2)) != null) {
			DataInputStream ds = new DataInputStream(bais);
			try {
				byte equipListSize = ds.readByte();
				equipList = new byte[equipListSize];
				for (int i = 0; i < equipListSize; i++) {
					equipList[i] = ds.readByte();
				}
				for (int i = 0; i < ownedWeapons.length; i++) {
					ownedWeapons[i] = ds.readByte();
				}
			} catch (Exception e) {
			}
		} else {
			equipList = new byte[1];
			equipList[0] = 0;
			ownedWeapons[0] = 0;
			ownedWeapons[1] = -1;
			ownedWeapons[2] = -1;
		}
	}

	/**
	 * Writes the same layout loadWeapons reads.
	 */
	public static void saveWeapons() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(baos);
		try {
			ds.writeByte(equipList.length);
			for (int i = 0; i < equipList.length; i++) {
				ds.writeByte(equipList[i]);
			}
			for (int i = 0; i < ownedWeapons.length; i++) {
				ds.writeByte(ownedWeapons[i]);
			}
			RecordStorage.saveRecordStream((byte) 2, baos);
		} catch (Exception e) {
		}
	}

	/**
	 * Record 3 layout: five scores, five 3-byte names, a stage count, stage bests, stage stats,
	 * five score levels and stage levels. Extra stages in the best and level sections are read and
	 * discarded.
	 */
	public static void loadScores() {
		ByteArrayInputStream bais;
		if ((bais = RecordStorage.loadRecordStream((byte) 3)) != null) {
			DataInputStream ds = new DataInputStream(bais);
			try {
				for (int i = 0; i < 5; i++) {
					scores[i] = ds.readInt();
				}
				for (int i = 0; i < 5; i++)
					for (int j = 0; j < 3; j++) {
						scoreNames[i][j] = ds.readByte();
					}
				byte numStages = ds.readByte();
				for (int i = 0; i < numStages; i++) {
					if (i < stageCount) {
						stageBest[i] = ds.readInt();
					} else {
						ds.readInt();
					}
				}
				for (int i = 0; i < numStages; i++)
					for (int j = 0; j < 3; j++) {
						if (i < stageCount) {
							stageStats[i][j] = ds.readByte();
						}
					}
				for (int i = 0; i < 5; i++) {
					scoreLevels[i] = ds.readByte();
				}
				for (int i = 0; i < numStages; i++) {
					if (i < stageCount) {
						stageLevels[i] = ds.readByte();
					} else {
						ds.readByte();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes the layout loadScores reads, with the current stage count.
	 */
	public static void saveScores() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(baos);
		try {
			for (int i = 0; i < 5; i++) {
				ds.writeInt(scores[i]);
			}
			for (int i = 0; i < 5; i++)
				for (int j = 0; j < 3; j++) {
					ds.writeByte(scoreNames[i][j]);
				}
			ds.writeByte(stageCount);
			for (int i = 0; i < stageCount; i++) {
				ds.writeInt(stageBest[i]);
			}
			for (int i = 0; i < stageCount; i++)
				for (int j = 0; j < 3; j++) {
					ds.writeByte(stageStats[i][j]);
				}
			for (int i = 0; i < 5; i++) {
				ds.writeByte(scoreLevels[i]);
			}
			for (int i = 0; i < stageCount; i++) {
				ds.writeByte(stageLevels[i]);
			}
			RecordStorage.saveRecordStream((byte) 3, baos);
			System.out.println("save score success");
			baos.close();
		} catch (Exception e) {
			System.out.println("save score failed");
		}
	}

	/**
	 * Reads mode, total score, deaths and saved ammo; on any failure the totals and ammo go back
	 * to defaults.
	 */
	public static void loadStats(DataInputStream ds) {
		try {
			GameObject.gameMode = ds.readByte();
			totalScore = ds.readInt();
			totalDeaths = ds.readShort();
			for (int i = 0; i < savedAmmo.length; i++) {
				savedAmmo[i] = ds.readShort();
			}
		} catch (Exception e) {
			totalScore = 0;
			totalDeaths = 0;
			savedAmmo = new int[]{-1, 200, 30, 100, 20};
		}
	}

	public static void saveStats(DataOutputStream ds) {
		try {
			ds.writeByte(GameObject.gameMode);
			ds.writeInt(totalScore);
			ds.writeShort(totalDeaths);
			for (int i = 0; i < savedAmmo.length; i++) {
				ds.writeShort(savedAmmo[i]);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the two flag bytes; unlockedAll doubles every ammo capacity.
	 */
	public static void loadCoins() {
		ByteArrayInputStream bais;
		if ((bais = RecordStorage.loadRecordStream((byte) 4)) != null) {
			try {
				DataInputStream ds = new DataInputStream(bais);
				unlockedAll = ds.readByte() != 0;
				freeAmmo = ds.readByte() != 0;
				gameCoin = 1000000;
				System.out.println("Load gameCoin:" + gameCoin);
				displayCoin = gameCoin;
				if (unlockedAll) {
					maxAmmo = new int[]{-1, 400, 60, 200, 40};
				}
			} catch (Exception e) {
			}
		}
	}

	public static void saveCoins() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			DataOutputStream ds = new DataOutputStream(baos);
			ds.writeByte(unlockedAll ? 1 : 0);
			ds.writeByte(freeAmmo ? 1 : 0);
			ds.writeInt(gameCoin);
			System.out.println("Save gameCoin:" + gameCoin);
			if (unlockedAll) {
				maxAmmo = new int[]{-1, 400, 60, 200, 40};
			}
			RecordStorage.saveRecordStream((byte) 4, baos);
		} catch (Exception e) {}
	}

	public static void resetStats() {
		totalScore = 0;
		totalDeaths = 0;
	}

	/**
	 * A new high score only has to beat the fifth entry.
	 */
	public static boolean hasNewHighScore() {
		if (totalScore > scores[4]) return true;
		else return false;
	}

	/**
	 * Keeps the best stage score and its game mode for the current stage.
	 */
	public static boolean recordScore() {
		if (stageScore > stageBest[StageManager.state]) {
			stageBest[StageManager.state] = stageScore;
			stageLevels[StageManager.state] = GameObject.gameMode;
			return true;
		}
		return false;
	}

	/**
	 * Resets the final results screen; a fresh nameBuf means the array stored with an earlier
	 * score is not edited later.
	 */
	public static void startResults(boolean newHighScore) {
		resultPhase = 0;
		phaseTimer = 10;
		slideX[0] = 320;
		slideX[1] = -125;
		slideX[2] = 320;
		nameBuf = new byte[3];
		nameCursor = 0;
		newHighScoreFlag = newHighScore;
	}

	/**
	 * Final results flow: wait, slide rows in, then name entry for a new high score or a confirm
	 * press, then the stage is marked clear and true is returned.
	 */
	public static boolean updateResult() {
		if (phaseTimer > 0) phaseTimer--;
		switch (resultPhase) {
			case 0:
				if (phaseTimer == 0) resultPhase = 1;
				break;
			case 1:
				resultPhase = 2;
				break;
			case 2: {
				boolean moveStats = true;
				for (int st = 0; st < statY.length; st++) {
					slideX[st] = Draw.approach(slideX[st], 80, 2, 3);
					if (slideX[st] != 80) moveStats = false;
				}
				if (moveStats) {
					if (newHighScoreFlag) resultPhase = 3;
					else resultPhase = 5;
				}
				break;
			}
			case 3:
				// name entry
				if (KeyState.isJustPressed(KeyState.LEFT)) {
					nameCursor--;
					GameObject.sound.playSound(14, false);
				} else if (KeyState.isJustPressed(KeyState.RIGHT)) {
					nameCursor++;
					GameObject.sound.playSound(14, false);
				}
				// Adding 3 before the modulo wraps the cursor: -1 becomes 2.
				nameCursor += 3;
				nameCursor %= 3;
				if (KeyState.isJustPressed(KeyState.UP)) {
					nameBuf[nameCursor]--;
					MenuScreen.activateCursorArrow();
				} else if (KeyState.isJustPressed(KeyState.DOWN)) {
					nameBuf[nameCursor]++;
					MenuScreen.deactivateCursorArrow();
				}
				// Letters wrap over 27 values, so 0 minus one becomes 26, the blank.
				nameBuf[nameCursor] += 27;
				nameBuf[nameCursor] %= 27;
				if (KeyState.isJustPressed(KeyState.SELECT | 0x20000 | 0x40000)) {
					int rank;
					// Finds the first score the total beats (ties stay ahead), shifts lower
					// entries down one and inserts the new one.
					for (rank = 0; rank < scores.length && totalScore <= scores[rank]; rank++) {}
					for (int i = scores.length - 1; i > rank; i--) {
						scores[i] = scores[i - 1];
						scoreNames[i] = scoreNames[i - 1];
						scoreLevels[i] = scoreLevels[i - 1];
					}
					scores[rank] = totalScore;
					scoreNames[rank] = nameBuf;
					scoreLevels[rank] = GameObject.gameMode;
					resultPhase = 4;
					saveScores();
				}
				break;
			case 4:
				StageManager.markStageClear();
				return true;
			case 5:
				if (KeyState.isJustPressed(KeyState.SELECT | 0x20000 | 0x40000)) {
					resultPhase = 4;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Row 2, the name, appears only for a new high score; without one, row 1 uses label 22.
	 */
	public static void drawResults(Graphics g) {
		if (resultPhase >= 1) {
			drawStampIcon(g, (byte) 0, 120, 48, 17);
		}
		if (resultPhase >= 2) {
			for (int st = 0; st < statY.length; st++) {
				if (st != 2 || newHighScoreFlag) {
					MenuScreen.drawLabelAt(g, st == 1 && !newHighScoreFlag ? 22 : statLabels[st], slideX[st], statY[st]);
					switch (st) {
						case 0:
							MenuScreen.drawLabelAt(g, 15 + GameObject.gameMode, slideX[st] + 80, statY[st]);
							break;
						case 1:
							MenuScreen.drawNumber(g, totalScore, slideX[st] + 65, statY[st], 7);
							break;
						case 2:
							drawNameString(g, nameBuf, slideX[st] + 60, statY[st], 20);
							if (resultPhase == 3) {
								MenuScreen.drawCursorArrow(g, slideX[st] + 60 + 20 * nameCursor, statY[st]);
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Shows the stage's best mode and score, or mode label 15 and 0 for an out-of-range stage.
	 */
	public static void drawRanking(Graphics g, int stage) {
		for (int j = 0; j < summaryIcons.length; j++) {
			MenuScreen.drawLabelAt(g, rowIcons[j], 80, rowY[j]);
			switch (j) {
				case 0:
					if (stage < stageLevels.length) {
						MenuScreen.drawLabelAt(g, 15 + stageLevels[stage], 160, rowY[j]);
						break;
					}
					MenuScreen.drawLabelAt(g, 15, 160, rowY[j]);
					break;
				case 1:
					if (stage < stageBest.length) {
						MenuScreen.drawNumber(g, stageBest[stage], 145, rowY[j], 7);
						break;
					}
					MenuScreen.drawNumber(g, 0, 145, rowY[j], 7);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Rows start off screen on alternating sides, then drawStatsPage moves them to 0.
	 */
	public static void resetScoreRows() {
		slideX[0] = 240;
		slideX[1] = -240;
		slideX[2] = 240;
		slideX[3] = -240;
		slideX[4] = 240;
	}

	public static void drawStatsPage(Graphics g) {
		MenuScreen.drawLabelAt(g, 3, 120, UiMetrics.minHeight >> 1);
		if (!statHidden) {
			MenuScreen.drawLabelAt(g, 10, 120, 60 + statOffset / 2);
		}
		for (int i = 0; i < statCols.length; i++) {
			MenuScreen.drawLabelAt(g, statIcons[i], statCols[i], statY0 - UiMetrics.minHeight);
		}
		for (int j = 0; j < 5; j++) {
			drawStatRow(g, j, slideX[j]);
			slideX[j] = Draw.approach(slideX[j], 0, 2, 3);
		}
	}

	/**
	 * Each row shows rank, score, game mode and name at the shared column positions.
	 */
	private static void drawStatRow(Graphics g, int index, int x) {
		int y = statY0 + UiMetrics.minHeight * index;
		int charWidth = Draw.scaled(UiMetrics.font.stringWidth("W"));
		MenuScreen.drawLabelAt(g, 34, x + 25, y);
		MenuScreen.drawLabelAt(g, index + 200 + 1, x + 30 + charWidth, y);
		MenuScreen.drawNumber(g, scores[index], x + statCols[1] - 25, y, 7);
		MenuScreen.drawLabelAt(g, 15 + scoreLevels[index], x + 150, y);
		drawNameString(g, scoreNames[index], x + statCols[3] - (2 * charWidth >> 1), y, charWidth);
	}

	/**
	 * Letters 0 to 25 map to labels 300 to 325; other values leave a gap.
	 */
	private static void drawNameString(Graphics g, byte[] name, int x, int y, int spacing) {
		for (int i = 0; i < name.length; i++) {
			if (name[i] >= 0 && name[i] < 26) {
				MenuScreen.drawLabelAt(g, 300 + name[i], x + spacing * i, y);
			}
		}
	}

	/**
	 * The card starts off screen to the right with its stats counting from zero.
	 */
	private static void beginWeaponCard(int weapon) {
		equipPos[1][0] = 240;
		equipPos[1][1] = 120;
		for (int s = 0; s < statDisplay.length; s++) statDisplay[s] = 0;
		equipPreview = weapon;
		weaponCardPhase = 0;
	}

	/**
	 * Slides the card to 0, holds it 30 updates, saves the weapons, then slides it out; returns
	 * true when done.
	 */
	public static boolean updateWeaponCard() {
		switch (weaponCardPhase) {
			case 0:
				equipPos[1][0] = Draw.approach(equipPos[1][0], 0, 2, 3);
				if (equipPos[1][0] == 0) {
					phaseTimer = 30;
					weaponCardPhase = 1;
					GameObject.sound.playSound(12, false);
				}
				break;
			case 1:
				if (phaseTimer > 0) phaseTimer--;
				if (phaseTimer == 0) {
					weaponCardPhase = 2;
					saveWeapons();
				}
				break;
			case 2:
				equipPos[1][0] = Draw.approach(equipPos[1][0], -240, 2, 3);
				if (equipPos[1][0] == -240) {
					Viewport.setFrozen(false);
					weaponCardPhase = 3;
					return true;
				}
				break;
			case 3:
				return true;
			default:
				break;
		}
		return false;
	}

	public static void drawWeaponCard(Graphics g) {
		if (weaponCardPhase == 3) return;
		Draw.drawImage(g, equipImages[1], equipPos[1][0], equipPos[1][1], 0);
		switch (weaponCardPhase) {
			case 0:
				return;
			case 1:
				drawWeaponDetail(g);
				return;
			case 2:
				drawWeaponDetail(g);
				break;
			default:
				break;
		}
	}

	public static void drawSummary(Graphics g) {
		for (int j = 0; j < summaryIcons.length; j++) {
			MenuScreen.drawLabelAt(g, summaryIcons[j], 80, summaryY[j]);
			switch (j) {
				case 0:
					MenuScreen.drawLabelAt(g, 15 + GameObject.gameMode, 160, summaryY[j]);
					break;
				case 1:
					MenuScreen.drawNumber(g, totalScore, 145, summaryY[j], 7);
					break;
				default:
					break;
			}
		}
	}

	public static void drawSummaryRank(Graphics g, int stage) {
		for (int j = 0; j < summaryIcons.length; j++) {
			MenuScreen.drawLabelAt(g, summaryIcons[j], 80, summaryY[j]);
			switch (j) {
				case 0:
					if (stage < stageLevels.length) {
						MenuScreen.drawLabelAt(g, 15 + stageLevels[stage], 160, summaryY[j]);
						break;
					}
					MenuScreen.drawLabelAt(g, 15, 160, summaryY[j]);
					break;
				case 1:
					if (stage < stageBest.length) {
						MenuScreen.drawNumber(g, stageBest[stage], 145, summaryY[j], 7);
						break;
					}
					MenuScreen.drawNumber(g, 0, 145, summaryY[j], 7);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Unlocks the weapon and, if it was new, starts its card at once.
	 */
	private static boolean unlockAndShow(int weapon) {
		unlockWeapon(weapon);
		if (pendingWeapon >= 0) {
			beginWeaponCard(pendingWeapon);
			pendingWeapon = -1;
			return true;
		}
		return false;
	}

	public static void unlockSilently(int weapon) {
		unlockWeapon(weapon);
		pendingWeapon = -1;
	}

	/**
	 * Weapon 15 is given for finishing with no deaths in any game mode but 0.
	 */
	public static boolean unlockBonusWeapon() {
		if (GameObject.gameMode != 0 && totalDeaths == 0) {
			return unlockAndShow(15);
		}
		return false;
	}

	/**
	 * Mode 1 with 300000 passes 240000 but not 500000, so rank 1; mode 0 tops out at rank 1.
	 */
	public static byte getRank() {
		if (totalScore < rankThresholds[GameObject.gameMode][0]) {
			return 0;
		}
		if (rankThresholds[GameObject.gameMode][1] > 0) {
			if (totalScore < rankThresholds[GameObject.gameMode][1]) {
				return 1;
			}
			return 2;
		}
		return 1;
	}

	/**
	 * Clears the shared sprites and HUD images so the next Player and drawStatus reload them.
	 */
	public static void releaseImages() {
		bodySprite = null;
		legSprite = null;
		bodyFrame = null;
		legFrame = null;
		fireFrame = null;
		poseFrame = null;
		stunFrame = null;
		if (hudImages != null) {
			for (int i = 0; i < hudImages.length; i++) {
				hudImages[i] = null;
			}
			hudImages = null;
		}
	}

	/**
	 * Coins cap at 1000000 and are saved at once.
	 */
	private static void addCoins(int num) {
		gameCoin += num;
		if (gameCoin > 1000000) gameCoin = 1000000;
		saveCoins();
	}
}
