/*
 * Owns the static state of the current stage and of the stage-select map. It loads a stage's
 * tileset images and its tile, collision and fog maps one step per call, then moves the camera and
 * draws the visible tiles each frame. enterStage starts a load for the stage id held in state. The
 * caller then keeps calling loadNextStep while isLoading is true and draws drawLoadingScreen in
 * the meantime; renderWorld is only usable once the load has finished. The level-select half moves
 * a cursor over activeTileGroups, gated by maxUnlocked, and stores the saved position, player
 * stats and maxUnlocked in record 1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageManager implements Game {

    /**
     * Tileset images for each stage id, in the same order as stageNames; loadNextStep prefixes
     * each path with /s. The tileset index in a tile's flags is the position in this row, so
     * position 0 is tileset 0. The last row, for wakeup, is empty, so renderWorld shows only the
     * black clear for that stage.
     */
    private static final String[][] stageLayerPaths = {
            {"/stage1_lv0.png", "/stage1_lv1.png"},
            {"/stage1_lv0.png", "/stage1_lv1.png"},
            {"/stage1_lv0.png", "/stage1_lv1.png"},
            {"/stage1_lv0.png", "/stage1_lv1.png"},
            {"/stage2_lv0.png", "/stage2_b.png"},
            {"/stage2_lv0.png", "/stage2_d.png"},
            {"/stage2_lv0.png", "/stage2_f.png"},
            {"/stage2_4_lv0.png", "/stage2_4_lv1.png"},
            {"/stage3_lv0_0.png", "/stage3_lv1.png"},
            {"/stage3_lv0_0.png", "/stage3_lv1.png"},
            {"/stage3_lv0_1.png", "/stage3_lv1.png"},
            {"/stage3_lv0_0.png", "/stage3_lv1.png"},
            {"/stage4_lv0_0.png", "/stage4_lv1.png"},
            {"/stage4_lv0_1.png", "/stage4_lv1.png"},
            {"/stage4_lv0_0.png", "/stage4_lv1.png"},
            {"/stage1_lv0.png", "/stage1_lv1.png"},
            {"/stage1_lv0.png", "/stage1_lv1.png"},
            {"/stage1_lv0.png", "/stage1_lv1.png"},
            {"/stage1_lv0.png", "/stage1_lv1.png"},
            {}
    };
    /**
     * The stage id is the index into this array: 0–14 are the four chapters, and 15 to 19 are
     * nightmare, the three endings and wakeup. Each name, prefixed with /s, is the base path for
     * the stage's .mmap, .col, .wpp, .obj2, .pzl and .lyr resources.
     */
    public static final String[] stageNames = {
            "/stage1_1", "/stage1_2", "/stage1_3", "/stage1_4",
            "/stage2_1", "/stage2_2", "/stage2_3", "/stage2_4",
            "/stage3_1", "/stage3_2", "/stage3_3", "/stage3_4",
            "/stage4_1", "/stage4_2", "/stage4_3",
            "/nightmare", "/ending_bad", "/ending_good", "/ending_normal", "/wakeup"
    };

    // Stage indices grouped per chapter
    public static final byte[][] tileGroups = {
            {0, 1, 2, 3},
            {4, 5, 6, 7},
            {8, 9, 10, 11},
            {12, 13, 14}
    };

    /**
     * Shorter stage lists with the same [group][entry] shape as tileGroups; the level-select code
     * reads whichever table activeTileGroups points at.
     */
    public static final byte[][] tileGroupsB = {
            {0, 1, 2, 3},
            {12, 14}
    };
    public static final byte[][] tileGroupsC = {
            {0, 1, 12, 14}
    };
    public static final byte[][] tileGroupsD = {
            {0, 12, 14}
    };
    /**
     * Every level-select and progress method indexes this table as [group][entry]. So mapRow and
     * cursorX are group indices, and mapCol and cursorY are entry indices. Pointing it at another
     * table can leave a saved position out of range; loadMapState checks for that, but
     * drawSavedStageMenu indexes the table directly.
     */
    public static byte[][] activeTileGroups = tileGroups;

    // Sprite mode per stage
    private static final byte[] layerForStage = {2, 0, 1, 1};

    // Tile rotation/flip lookup table
    // Maps flags 0-7 -> rendering transform constants
    private static final int[] tileFlipTable = {0, 1, 2, 3, 4, 5, 6, 7};

    // ════════════════════════════════════════════════════════
    //  Current stage data
    // ════════════════════════════════════════════════════════

    private static Image[] stageImages = null;
    /**
     * Id of the stage whose data is loaded, or -1 after unloadStage. loadStage compares against it
     * to skip reloading the same stage.
     */
    public static int stageIndex = -1;
    // Tile id map. 1st: layer, 2nd: x, 3rd: y
    private static short[][][] tileIds;

    // Tile flag map. 1st: layer, 2nd: x, 3rd: y
    // High 4 bits (& 0xF0 >> 4) = which tileset to use
    //    tileSetIndex = (tileFlags & 0xF0) >> 4
    // Low 4 bits (& 0x0F) = rotation/flip (0–7)
    //    rotation = (tileFlags & 0x0F); range 0–7
    private static byte[][][] tileFlags;

    // Collision map
    private static byte[][] collisionMap;

    // Fog map: a cell is hidden unless it shares a bit with the sampled value
    private static byte fogSample;
    /**
     * Per-cell fog bits, indexed horizontal tile first like the tile maps; a zero cell is never
     * hidden. It is null when the stage's .lyr resource could not be read, which turns every fog
     * check off.
     */
    private static byte[][] fogMap;

    // Stage dimension
    public static int layerCount, rowCount, colCount;

    // Tilesets width in tiles
    private static int[] tilesPerRow;

    // ── Camera ──────────────────────────────────────────────
    public static Camera camera = new Camera();
    /**
     * When true, clampCamera leaves the camera where it is and isCameraSettled reports true.
     */
    private static boolean cameraLocked = false;

    /**
     * Per-axis follow mode. Mode 0 snaps the camera to the target every frame. Mode 1 eases toward
     * the target until it arrives or hits a map edge, then drops back to 0.
     */
    private static int cameraModeX = 0, cameraModeY = 0;
    /**
     * While null, clampCamera returns at once, so the camera stays where it was.
     */
    private static InputState followTarget = null;

    // ── Loading ─────────────────────────────────────────────
    private static boolean loading = false;
    /**
     * Index of the next loadNextStep case to run, from 0 to 12; once it reaches 12 it stays there.
     */
    private static byte loadStep = 0;

    // ── Tips ────────────────────────────────────────────────
    private static String[] tips;
    /**
     * The randomly chosen tip, wrapped to 230 pixels when a load starts. drawLoadingScreen reads
     * it, so a stage load must have started before the loading screen is drawn.
     */
    private static String[] hintLines;

    // ── Background layer (below regular tiles) ──────────────
    private static Image blankImageA, blankImageB, backgroundImage;

    static {
        // Scale-sized blank images that are never smaller than 1×1, even when Draw.scale(1) gives
        // zero or less.
        blankImageA = Image.createImage(Draw.scale(1) <= 0 ? 1 : Draw.scale(1), Draw.scale(1) <= 0 ? 1 : Draw.scale(1));
        blankImageA.getGraphics();
        blankImageB = Image.createImage(Draw.scale(1) <= 0 ? 1 : Draw.scale(1), Draw.scale(1) <= 0 ? 1 : Draw.scale(1));
        blankImageB.getGraphics();
    }

    /**
     * Cycles through 0..11 in renderWorld; drawBackgroundTiles derives its animation frame from
     * it.
     */
    private static int frameCounter = 0;

    public static int animTick = 0;
    /**
     * Top of the loading-screen credit text: 200, unless four font lines would not fit below that
     * on the 320-pixel screen. A fontHeight of 20 keeps 200; a fontHeight of 40 gives 320 - 160 =
     * 160.
     */
    public static final int menuTopY = 200 > 320 - UiMetrics.fontHeight * 4 ? 320 - UiMetrics.fontHeight * 4 : 200;
    /**
     * Created from /loading.dat on the first stage load and kept across later stages.
     */
    private static Viewport loadingAnim;

    // ── Visual effects ──────────────────────────────────────
    private static int shakeFrames = 0;
    /**
     * Remaining frames of the white flash, counted down by drawFlash; shakeFrames is counted down
     * the same way by clampCamera.
     */
    private static int flashFrames = 0;

    // ── Map state ───────────────────────────────────────────
    public static byte state = 0;
    /**
     * Saved progress position in activeTileGroups, group first, then entry. A -1 in either means
     * no stage has been reached yet. saveMapState writes this pair to the record.
     */
    private static byte mapRow = -1, mapCol = -1;
    /**
     * Exclusive upper bound for the level select: a stage can be chosen only if its id is below
     * this value. saveMapState raises it to the saved stage id, and markStageClear sets it to 15,
     * which opens stages 0–14.
     */
    private static byte maxUnlocked = 0;
    /**
     * Level-select cursor, group first, then entry; it is separate from the saved mapRow and
     * mapCol.
     */
    private static byte cursorX = 0, cursorY = 0;
    /**
     * A strip of stage icons, each 64 pixels tall, loaded by loadMapState and needed by
     * drawStageIcon.
     */
    private static Image mapImage;

    /**
     * While set, renderWorld only clears the screen to black; loading step 10 sets it back to
     * false.
     */
    private static boolean paused = false;

    // ── Full-screen pixel buffer ────────────────────────────
    private static int[] pixelBuffer = new int[240 * 320];

    /**
     * Returns the position of the current stage inside its chapter, from 0 for the first to 3 for
     * the fourth, matching tileGroups. Nightmare (15) counts as position 0. Every other id,
     * including -1 when nothing is loaded, gives -1.
     */
    public static int getStageGroup() {
        switch (stageIndex) {
            case 0:
            case 4:
            case 8:
            case 12:
            case 15:
                return 0;
            case 1:
            case 5:
            case 9:
            case 13:
                return 1;
            case 2:
            case 6:
            case 10:
            case 14:
                return 2;
            case 3:
            case 7:
            case 11:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * For stages in this list, loading step 5 initialises HudRenderer with mode 1 instead of 0.
     */
    private static boolean isSpecialStage(int stage) {
        if (stage == 4 || stage == 5 || stage == 6 || stage == 1 || stage == 3 ||
                stage == 8 || stage == 9 || stage == 11 || stage == 12 || stage == 13) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only state 10 gets a background image; for any other state the background stays null and
     * drawBackgroundTiles is skipped. The test reads state rather than stageIndex; the two match
     * during a load because enterStage passes state to loadStage. A missing image only prints the
     * error.
     */
    private static void loadBackground() {
        backgroundImage = null;
        if (state == 10) {
            try {
                backgroundImage = Image.createImage("/stage3_3_bg.png");
            } catch (IOException exc) {
                exc.printStackTrace();
            }
            return;
        }
    }

    /**
     * Covers the view with 48-pixel background tiles, from the camera's top-left tile to the tile
     * that holds the far edges of the 240×300 view. Every tile shows the same animation frame.
     * frameCounter/2 runs from 0 to 5, and the frames sit three per row in the image, so
     * frameCounter 9 gives frame 4 at source (48, 48).
     */
    private static void drawBackgroundTiles(Graphics g) {
        int startCol = camera.x / 48;
        int startRow = camera.y / 48;
        int endCol = (camera.x + 240) / 48;
        int endRow = (camera.y + 300) / 48;

        int frame = frameCounter / 2;
        int srcX = frame % 3 * 48;
        int srcY = frame / 3 * 48;

        for (int x = startCol; x <= endCol; x++) {
            for (int y = startRow; y <= endRow; y++) {
                Draw.drawRegion(g, backgroundImage,
                        srcX, srcY, 48, 48, 0,
                        x * 48 - camera.x, y * 48 - camera.y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Must run before the first enterStage, because loadStage picks a random entry from tips.
     */
    public static void loadTips() {
        tips = Draw.loadStrings("/tips");
    }

    public static boolean isLoading() {
        return loading;
    }

    /**
     * Runs one loading step per call, so the caller can draw the loading screen between steps. The
     * order matters: step 8 sizes the fog map from the rowCount and colCount read in step 2, and
     * step 11 runs GameObject.updateObjects only after step 6 has loaded the stage's objects. When
     * step 5 or 6 returns false, loadStep is not advanced and the same step runs again on the next
     * call.
     */
    public static void loadNextStep() {
        boolean advanceStep = true;

        switch (loadStep) {
            case 0: // Load tilesets
                // Release old data
                stageImages = null;
                try {
                    // Both arrays are sized from the path list before any image is read. An
                    // IOException therefore leaves the failing entry and every later entry null.
                    stageImages = new Image[stageLayerPaths[stageIndex].length];
                    tilesPerRow = new int[stageLayerPaths[stageIndex].length];
                    for (int i = 0; i < stageLayerPaths[stageIndex].length; i++) {
                        stageImages[i] = Image.createImage("/s" + stageLayerPaths[stageIndex][i]);
                        // Number of 24-unit tiles across the tileset image, counted after
                        // Draw.scaled converts its width. renderWorld divides a tile id by this
                        // value to find the tile's source cell.
                        tilesPerRow[i] = Draw.scaled(stageImages[i].getWidth()) / 24;
                    }
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
                break;
            case 1: // Load background image
                loadBackground();
                break;
            case 2: // Load tile map
                loadTileMap("/s" + stageNames[stageIndex] + ".mmap");
                break;
            case 3: // Load wall/hitbox
                loadCollisionMap("/s" + stageNames[stageIndex] + ".col");
                break;
            case 4: // Load navigation path
                NavGrid.load("/s" + stageNames[stageIndex] + ".wpp");
                break;
            case 5:
                followTarget = null;
                // HudRenderer is given the 240×300 play-view size; if it returns false, this step
                // is repeated.
                advanceStep = HudRenderer.init(isSpecialStage(stageIndex) ? 1 : 0, 240, 300);
                break;
            case 6: // Load objects
                advanceStep = GameObject.loadStage("/s" + stageNames[stageIndex] + ".obj2");
                break;
            case 7: // Set up puzzles
                GameObject.loadPuzzle("/s" + stageNames[stageIndex] + ".pzl");
                break;
            case 8: // Load fog
                loadFogMap("/s" + stageNames[stageIndex] + ".lyr");

                // layerForStage only has entries for stages 0–3; every later stage uses sprite
                // mode 0.
                if (stageIndex >= 0 && stageIndex < layerForStage.length) {
                    SpriteManager.setMode(layerForStage[stageIndex]);
                } else {
                    SpriteManager.setMode((byte) 0);
                }
                break;
            case 9:
                AudioController.prepare();
                break;
            case 10: // Clear pause flag
                paused = false;
                break;
            case 11:
                GameObject.updateObjects();
                break;
            case 12: // Complete
                loading = false;
                System.out.println("load over");
                break;
        }

        // Handle asynchronous load, where this function is called more than once per step
        if (advanceStep) {
            loadStep++;
        }
        // Once the load is complete, further calls stay on step 12 instead of running past the
        // last case.
        if (loadStep > 12) {
            loadStep = 12;
        }
    }

    /**
     * Clears the screen to black, draws the animation centred at (120, 160), then draws the credit
     * near menuTopY and the wrapped tip against the bottom of the screen.
     */
    public static void drawLoadingScreen(Graphics g) {
        g.setColor(0);
        Draw.fillRect(g, 0, 0, 240, 320);

        // Draw loading animation
        if (loadingAnim != null) {
            loadingAnim.draw(g, 120, 160);
        }

        g.setColor(16777215);
        // Ensure tips don't go below the screen height
        int textY = menuTopY;
        // textY moves up only when the tip plus two more lines would reach below it. With three
        // tip lines and fontHeight 16, the limit is 320 - 80 = 240.
        if (hintLines != null && textY > 320 - UiMetrics.fontHeight * (hintLines.length + 2)) {
            textY = 320 - UiMetrics.fontHeight * (hintLines.length + 2);
        }

        // Credit
        Draw.drawText(g, "Việt hóa bởi NhomDich", 120, textY + 0, Graphics.TOP | Graphics.HCENTER, MenuScreen.fonts[1]);

        // Tips
        Draw.drawText(g, "Gợi ý:", 120, 320 - UiMetrics.fontHeight * (hintLines.length), Graphics.BOTTOM | Graphics.HCENTER, MenuScreen.fonts[1]);
        // The lines are bottom-anchored, so the last one ends at the screen bottom and the heading
        // sits one line above the first. With three lines and fontHeight 16, the heading ends at
        // 272 and the lines end at 288, 304 and 320.
        for (int i = 0; i < hintLines.length; i++) {
            Draw.drawText(g,
                    hintLines[i],
                    120, 320 - UiMetrics.fontHeight * (hintLines.length - 1 - i),
                    Graphics.BOTTOM | Graphics.HCENTER, MenuScreen.fonts[1]);
        }
    }

    /**
     * The value is narrowed to a byte; enterStage then loads the stage with this id.
     */
    public static void setState(int value) {
        state = (byte) value;
    }

    public static boolean isFinalStage() {
        if (stageIndex == 14) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ids 16–18 are the three endings that chooseEnding puts into state.
     */
    public static boolean isEndingStage() {
        if (stageIndex == 16 || stageIndex == 17 || stageIndex == 18) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNightmareStage() {
        if (stageIndex == 15) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWakeupStage() {
        if (stageIndex == 19) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Puts an ending's stage id into state for the following enterStage: rank 0 gives 16, rank 2
     * gives 17, and any other rank gives 18.
     */
    public static void chooseEnding() {
        switch (Player.getRank()) {
            case 0: // Bad ending
                state = 16;
                break;
            case 2: // Good ending
                state = 17;
                break;
            default: // Normal ending
                state = 18;
                break;
        }
    }

    /**
     * Setting maxUnlocked to 15 opens stages 0–14 in the level select, while the saved position
     * goes back to unset. saveMapState then computes state as 0 from the unset position; 0 is
     * below 15, so 15 is the value written.
     */
    public static void markStageClear() {
        maxUnlocked = 15;

        mapRow = -1;
        mapCol = -1;

        System.out.print("stage clear record save");

        saveMapState();
    }

    public static void enterStage() {
        loadStage(state);
    }

    /**
     * Does nothing when the requested stage is already loaded. Otherwise it frees the old stage
     * and resets loadStep so that loadNextStep starts again from the tilesets. Because unloadStage
     * sets stageIndex to -1, the same stage is reloaded if it is requested again after an unload.
     */
    private static void loadStage(int stage) {
        // Only reload when switching to another stage
        if (stageIndex != stage) {
            unloadStage();
            stageIndex = stage;

            loading = true;
            loadStep = 0;

            if (loadingAnim == null) {
                loadingAnim = Sprite.loadAll("/loading.dat")[0].newHandleAt(0, true, 0);
            }

            hintLines = Draw.wrapText(tips[Game.random.nextInt(tips.length)], 230, MenuScreen.fonts[1]);
        }
    }

    /**
     * Drops every reference to the current stage's data and asks the other subsystems to release
     * theirs, then requests garbage collection. Afterwards stageImages is null, so renderWorld
     * must not run until a new load has passed step 0.
     */
    public static void unloadStage() {
        // Stage assets
        if (stageImages != null) {
            for (int i = 0; i < stageImages.length; i++) {
                stageImages[i] = null;
            }
            stageImages = null;
        }
        tilesPerRow = null;
        clearTileMap();
        clearCollisionMap();
        NavGrid.unload();
        followTarget = null;
        GameObject.clearAll();
        clearFogMap();
        SpriteManager.clear();

        stageIndex = -1;

        OverlayRenderer.reset();
        AudioController.release();
        QuickTimeEvent.stop();
        System.gc();
    }

    // ───────────────────────────────────────────────────────
    //  MAP LOADING
    // ───────────────────────────────────────────────────────
    private static void loadTileMap(String path) {
        // Resource layout: a layer-count byte, then two big-endian ints read into rowCount and
        // colCount, which the rest of the class uses as the horizontal and vertical tile counts.
        // Then, for each layer, each x and each y, come a tileset byte, a short tile id and a flip
        // byte. Any read error is swallowed, leaving the arrays partly filled.
        InputStream is = "".getClass().getResourceAsStream(path);
        DataInputStream dis = new DataInputStream(is);
        try {
            // Byte 0: layer count
            layerCount = dis.readByte();

            // Bytes 1–4: numRows (Int)
            rowCount = dis.readInt();

            // Bytes 5–8: numCols (Int)
            colCount = dis.readInt();

            tileIds = new short[layerCount][rowCount][colCount];
            tileFlags = new byte[layerCount][rowCount][colCount];

            for (int layer = 0; layer < layerCount; layer++) {
                for (int row = 0; row < rowCount; row++) {
                    for (int col = 0; col < colCount; col++) {
                        byte tileSet = dis.readByte();
                        tileIds[layer][row][col] = dis.readShort();
                        // Low nibble: rotation (0–7), high nibble: tileset index
                        tileFlags[layer][row][col] = (byte)((tileSet << 4 & 0xF0) | (dis.readByte() & 0x0F));
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                dis.close();
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        }
    }

    private static void clearTileMap() {
        tileIds = null;
        tileFlags = null;
    }

    private static void loadCollisionMap(String path) {
        // Layout: two big-endian ints for the dimensions, then one byte per cell, outer index
        // first. A value of -1 is the only passable one in isBlockedTile; isDangerTile reads the
        // values 1 and 2, and isHazardTile reads only 2.
        InputStream is = "".getClass().getResourceAsStream(path);
        DataInputStream dis = new DataInputStream(is);

        try {
            int numRows = dis.readInt();
            int numCols = dis.readInt();

            collisionMap = new byte[numRows][numCols];

            for (int row = 0; row < numRows; row++) {
                for (int col = 0; col < numCols; col++) {
                    collisionMap[row][col] = dis.readByte();
                }
            }

        } catch (Exception e) {
        } finally {
            try {
                dis.close();
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        }
    }

    private static void clearCollisionMap() {
        collisionMap = null;
    }

    /**
     * Must run after loadTileMap, because the fog grid takes the tile map's dimensions. The
     * resource has no header, only one byte per cell in the same order. A missing or short
     * resource leaves fogMap null, and then no cell counts as fogged.
     */
    private static void loadFogMap(String path) {
        DataInputStream dis = null;

        fogMap = null;
        try {
            InputStream is = "".getClass().getResourceAsStream(path);
            dis = new DataInputStream(is);

            fogMap = new byte[rowCount][colCount];
            for (int row = 0; row < rowCount; row++) {
                for (int col = 0; col < colCount; col++) {
                    fogMap[row][col] = dis.readByte();
                }
            }
        } catch (Exception e) {
            fogMap = null;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
    }

    private static void clearFogMap() {
        fogMap = null;
    }

    // ════════════════════════════════════════════════════════
    //  CAMERA
    // ════════════════════════════════════════════════════════

    /**
     * Smooth transition
     */
    public static void setFollowTarget(InputState target) {
        // A null target is ignored, and the current target stays in place.
        if (target == null) {
            return;
        }
        // Only a change of target starts the eased transition; calling again with the same target
        // keeps each axis in its current mode. Either way, the camera is unlocked.
        if (followTarget != target) {
            cameraModeX = 1;
            cameraModeY = 1;
        }
        followTarget = target;
        setCameraLocked(false);
    }

    /**
     * Instant transition
     */
    public static void resetCamera() {
        // Switching both axes to mode 0 and clamping at once snaps the camera onto the target in
        // this call, instead of easing over several frames.
        if (followTarget != null) {
            cameraModeX = 0;
            cameraModeY = 0;
            clampCamera();
        }
    }

    public static void setCameraLocked(boolean locked) {
        cameraLocked = locked;
    }

    /**
     * Runs once per rendered frame from renderWorld. On each axis, a map smaller than the view is
     * centred: rowCount 8 gives a 192-pixel-wide map and camera.x = (240 - 192) / 2 = 24.
     * Otherwise the camera follows the target and is clamped so the view stays inside the map, and
     * reaching an edge ends the easing on that axis.
     */
    private static void clampCamera() {
        if (followTarget == null || cameraLocked) {
            return;
        }

        // X axis
        if (rowCount * 24 < 240) {
            camera.x = (240 - rowCount * 24) / 2;
        } else {
            updateCameraX();
            if (camera.x < 0) {
                camera.x = 0;
                cameraModeX = 0;
            } else if (camera.x > rowCount * 24 - 240) {
                camera.x = rowCount * 24 - 240;
                cameraModeX = 0;
            }
        }

        // Y axis
        if (colCount * 24 < 300) {
            camera.y = (300 - colCount * 24) / 2;
        } else {
            updateCameraY();
            if (camera.y < 0) {
                camera.y = 0;
                cameraModeY = 0;
            } else if (camera.y > colCount * 24 - 300) {
                camera.y = colCount * 24 - 300;
                cameraModeY = 0;
            }
        }

        camera.x -= 0;
        camera.y -= 0;

        // The shake is added after clamping, so the view can move up to 4 pixels past a map edge.
        // Each call uses up one frame, so setShake's 6 lasts six rendered frames.
        if (shakeFrames > 0) {
            camera.x += Game.random.nextInt(9) - 4;
            camera.y += Game.random.nextInt(9) - 4;
            shakeFrames--;
        }
    }

    /**
     * In mode 1, each call moves a fifth of the remaining distance, truncated, plus 2 pixels
     * toward the target so the camera never stalls. From 50 pixels away the step is 1000/100 + 2 =
     * 12; from 3 away it is 0 + 2 = 2. The target is the follow target's x minus 120, floored at
     * 0. Once a step reaches or passes the target, the sign test gives zero or less and the axis
     * drops to mode 0, which snaps exactly on the next frame.
     */
    private static void updateCameraX() {
        int prevX;
        switch (cameraModeX) {
            case 0: // Lock to follow target
                camera.x = followTarget.getX() - 120;
                break;
            case 1: // Transition to follow target
                prevX = followTarget.getX() - 120;
                if (prevX < 0) {
                    prevX = 0;
                }
                int vel = (prevX - camera.x) * 100 / 5;
                camera.x += (vel / 100) + ((vel == 0) ? 0 : ((vel > 0) ? 2 : -2));

                if (vel * (prevX * 100 - camera.x * 100) <= 0) {
                    cameraModeX = 0;
                }
                break;
        }
    }

    /**
     * Same easing as updateCameraX, but centred with 150, half of the 300-pixel view height.
     */
    private static void updateCameraY() {
        int prevY;
        switch (cameraModeY) {
            case 0: // Lock to follow target
                camera.y = followTarget.getY() - 150;
                break;
            case 1: // Transition to follow target
                prevY = followTarget.getY() - 150;
                if (prevY < 0) {
                    prevY = 0;
                }
                int vel = (prevY - camera.y) * 100 / 5;
                camera.y += (vel / 100) + ((vel == 0) ? 0 : ((vel > 0) ? 2 : -2));

                if (vel * (prevY * 100 - camera.y * 100) <= 0) {
                    cameraModeY = 0;
                }
                break;
        }
    }

    /**
     * True when there is nothing to follow or the camera is locked; otherwise true only once both
     * axes are back in mode 0.
     */
    public static boolean isCameraSettled() {
        if (followTarget != null && !cameraLocked) {
            if (cameraModeX == 0 && cameraModeY == 0) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    public static Camera getCamera() {
        return camera;
    }

    // ════════════════════════════════════════════════════════
    //  RENDERING
    // ════════════════════════════════════════════════════════
    public static void renderWorld(Graphics g) {
        // The camera is moved first, so everything drawn in this frame uses the same camera
        // position.
        clampCamera();
        frameCounter++;
        // Keeps frameCounter in 0..11, which gives drawBackgroundTiles six frames of two renders
        // each.
        frameCounter %= 12;

        // Clear screen
        g.setColor(0x000000);
        Draw.fillRect(g, 0, 0, 240, 320);

        if (paused) {
            return;
        }
        // For the wakeup stage there are no tilesets, so only the black clear is shown.
        if (stageImages.length == 0) {
            return;
        }

        if (backgroundImage != null) {
            drawBackgroundTiles(g);
        }

        // Tiles vs objects position (pixel)
        int tileOriginX = camera.x + (0);
        int tileOriginY = camera.y + (0);

        // Grid position (tile unit)
        int startCol = tileOriginX / 24;
        // Visible tile range: for camera.x 30, columns run from 30/24 = 1 to (30 + 239)/24 = 11.
        // The end index is then cut to the map's last index.
        int startRow = tileOriginY / 24;
        int endCol   = (tileOriginX + 240 - 1) / 24;
        int endRow   = (tileOriginY + 300 - 1) / 24;
        if (endCol >= rowCount) endCol = rowCount - 1;
        if (endRow >= colCount) endRow = colCount - 1;

        int camOffX1 = 0, camOffY1 = 0;

        // Draw tiles
        int layer, col, row;
        // tile id, image id, tile flags
        short tileId;
        int imageId;

        byte tileFlag;

        // Layers are drawn in file order, so later layers cover earlier ones. A fogged cell skips
        // every layer, and tile id 0 means an empty cell.
        for (layer = 0; layer < layerCount; layer++) {
            for (col = startCol; col <= endCol; col++) {
                for (row = startRow; row <= endRow; row++) {
                    if (isFogHidden(col, row)) {
                        continue;
                    }

                    // The tile arrays are indexed horizontal tile first, which is why col, the x
                    // index, comes before row.
                    tileId = tileIds[layer][col][row];
                    tileFlag = tileFlags[layer][col][row];

                    if (tileId > 0) {
                        // The mask undoes the sign extension of the byte, so flag 0x92 still gives
                        // tileset 9.
                        imageId = tileFlag >> 4 & 0xF;
                        // The source cell comes from the tile id: with 10 tiles per row, id 23 is
                        // at column 3, row 2, which is (72, 48) before scaling. Both source and
                        // destination go through Draw.scale, so tiles line up at the device scale.
                        Draw.drawScaledRegion(g, stageImages[imageId],
                                Draw.scale(tileId % tilesPerRow[imageId] * 24),
                                Draw.scale(tileId / tilesPerRow[imageId] * 24),
                                Draw.scale(24), Draw.scale(24),
                                tileFlipTable[tileFlag & 0x0F],
                                Draw.scale(col * 24) - Draw.scale(camera.x) + camOffX1,
                                Draw.scale(row * 24) - Draw.scale(camera.y) + camOffY1,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        // Navigation grid
        NavGrid.draw(g);
    }

    public static void drawBorders(Graphics g) {
        // Borders around camera
        g.setColor(0);
        Draw.fillRect(g, 0, 0, 240, 0);
        Draw.fillRect(g, 0, 300, 240, 0);
        Draw.fillRect(g, 0, 0, 0, 320);
        Draw.fillRect(g, 240, 0, 0, 320);
    }

    /**
     * Fills each visible cell that isFogHidden reports with black, as a 24-pixel square, over the
     * same visible range that renderWorld uses.
     */
    public static void drawFog(Graphics g) {
        if (fogMap == null) {
            return;
        }

        int startCol = camera.x / 24;
        int startRow = camera.y / 24;
        int endCol   = (camera.x + 240 - 1) / 24;
        int endRow   = (camera.y + 300 - 1) / 24;
        if (endCol >= rowCount) endCol = rowCount - 1;
        if (endRow >= colCount) endRow = colCount - 1;

        g.setColor(0);
        int col, row;

        for (col = startCol; col <= endCol; col++) {
            for (row = startRow; row <= endRow; row++) {
                if (isFogHidden(col, row)) {
                    Draw.fillRect(g,
                            col * 24 - camera.x,
                            row * 24 - camera.y,
                            24, 24);
                }
            }
        }
    }

    /**
     * Counts down once per call and draws white only on odd counts, so setFlash's 3 gives white,
     * normal, white.
     */
    public static void drawFlash(Graphics g) {
        if (flashFrames > 0) {
            if (flashFrames % 2 == 1) {
                g.setColor(0xFFFFFF);
                Draw.fillRect(g, 0, 0, 240, 320);
            }
            flashFrames--;
        }
    }

    /**
     * Any cell outside the map, or any lookup made before a collision map is loaded, counts as
     * blocked. Inside the map, only -1 is passable.
     */
    public static boolean isBlockedTile(int row, int col) {
        if (collisionMap == null || row < 0 || row >= collisionMap.length || col < 0 || col >= collisionMap[0].length) {
            return true;
        }
        if (collisionMap[row][col] != -1) {
            return true;
        }
        return false;
    }

    /**
     * Cells with 1 or 2 stop hasLineOfSight. Outside the map, or when no collision map is loaded,
     * this returns false, so those cells never block sight.
     */
    public static boolean isDangerTile(int row, int col) {
        if (collisionMap == null || row < 0 || row >= collisionMap.length || col < 0 || col >= collisionMap[0].length) {
            return false;
        }
        if (collisionMap[row][col] == 1 || collisionMap[row][col] == 2) {
            return true;
        }
        return false;
    }

    /**
     * True only for value 2; as with isDangerTile, a cell outside the map is not a hazard.
     */
    public static boolean isHazardTile(int row, int col) {
        if (collisionMap == null || row < 0 || row >= collisionMap.length || col < 0 || col >= collisionMap[0].length) {
            return false;
        }
        if (collisionMap[row][col] == 2) {
            return true;
        }
        return false;
    }

    /**
     * Converts pixel positions to 24-pixel tiles and walks the line between them with TileLine,
     * failing at the first tile where isDangerTile is true. A shallow line, where x changes at
     * least as much as y, is stepped along x; a steep one is stepped along y. Each loop stops
     * before the larger coordinate, so that end tile is not tested. When both points share a tile,
     * only that tile is tested.
     */
    private static boolean hasLineOfSight(int x1, int y1, int x2, int y2) {
        int tx1 = x1 / 24;
        int ty1 = y1 / 24;
        int tx2 = x2 / 24;
        int ty2 = y2 / 24;

        TileLine dl;
        dl = new TileLine(tx1, ty1, tx2, ty2);

        if (dl.hasLength()) {
            if (dl.isHorizontal() || Math.abs(tx1 - tx2) >= Math.abs(ty1 - ty2)) {
                int startX = tx1 <= tx2 ? tx1 : tx2;
                int endX = tx1 > tx2 ? tx1 : tx2;

                for (int cx = startX; cx < endX; cx++) {
                    if (isDangerTile(cx, dl.yAt(cx))) {
                        return false;
                    }
                }
            }
            if (dl.isVertical() || Math.abs(tx1 - tx2) < Math.abs(ty1 - ty2)) {
                int startY = ty1 <= ty2 ? ty1 : ty2;
                int endY = ty1 > ty2 ? ty1 : ty2;

                for (int cy = startY; cy < endY; cy++) {
                    int cx = dl.xAt(cy);
                    if (isDangerTile(cx, cy)) {
                        return false;
                    }
                }
            }
        } else {
            if (isDangerTile(tx1, ty1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An object whose ignoresWalls is true reaches anything; otherwise the result is canPass from
     * that object's position.
     */
    public static boolean canReachTarget(GameObject from, GameObject to) {
        if (from.ignoresWalls()) {
            return true;
        } else {
            return canPass(from.x, from.y, to);
        }
    }

    /**
     * Both positions are shifted right by 6, dividing by 64, to get pixels for hasLineOfSight:
     * 3072 becomes pixel 48 and then tile 2. A target whose isInStageArea is true is never
     * passable; otherwise, a target that ignores walls always is.
     */
    public static boolean canPass(int x, int y, GameObject obj) {
        if (obj.isInStageArea()) {
            return false;
        }

        if (obj.ignoresWalls()) {
            return true;
        } else {
            return hasLineOfSight(x >> 6, y >> 6, obj.x >> 6, obj.y >> 6);
        }
    }

    /**
     * Inclusive test of a point against the 240×300 view, grown by margin on every side; a
     * negative margin shrinks the area.
     */
    public static boolean isInView(int x, int y, int margin) {
        if (x < camera.x + (0) - margin || x > camera.x + (0) + 240 + margin || y < camera.y + (0) - margin || y > camera.y + (0) + 300 + margin) {
            return false;
        }
        return true;
    }

    /**
     * Treats (x, y) as the centre of a w×h box, with half sizes rounded down, and reports whether
     * the box touches the view grown by pad.
     */
    public static boolean overlapsView(int x, int y, int w, int h, int pad) {
        if (x + (w >> 1) < camera.x + (0) - pad ||
                x - (w >> 1) > camera.x + (0) + 240 + pad ||
                y + (h >> 1) < camera.y + (0) - pad ||
                y - (h >> 1) > camera.y + (0) + 300 + pad) {
            return false;
        }
        return true;
    }

    public static void setShake() {
        shakeFrames = 6;
    }

    public static void setFlash() {
        flashFrames = 3;
    }

    /**
     * Vibrates for 200 ms, but only when the player's vibrate setting is non-zero.
     */
    public static void vibrate() {
        if (MenuScreen.player.vibrate != 0) {
            GameEngine.MainMIDlet.display.vibrate(200);
        }
    }

    public static boolean isHudHidden() {
        return !HudRenderer.visible;
    }

    // ── Level select ────────────────────────────────────────
    public static void refreshState() {
        // Sets state from the saved position, which gives 0 when no position is saved.
        state = currentMapTile();
    }

    public static void resetCursor() {
        cursorX = 0;
        cursorY = 0;
    }

    /**
     * @return true if a selection was made
     */
    public static boolean updateCursorInput() {
        // NEXT moves forward, going to the next group after a group's last entry and stopping at
        // the very last entry. If the stage it lands on is not below maxUnlocked, the cursor goes
        // back: with maxUnlocked 5 and the cursor on stage 4 at (1, 0), NEXT reaches stage 5 at
        // (1, 1) and is undone. PREVIOUS moves back to the previous group's last entry and stops
        // at (0, 0), with no unlock check.
        byte oldCursorY, oldCursorX;

        state = getMapTile(cursorX, cursorY);

        oldCursorY = cursorY;
        oldCursorX = cursorX;

        // Next stage
        if (KeyState.isJustPressed(KeyState.NEXT)) {
            cursorY++;
            if (cursorY >= activeTileGroups[cursorX].length) {
                cursorY = 0;
                cursorX++;
                if (cursorX >= activeTileGroups.length) {
                    cursorX = (byte) (activeTileGroups.length - 1);
                    cursorY = (byte) (activeTileGroups[cursorX].length - 1);
                }
            }

            state = getMapTile(cursorX, cursorY);

            if (state >= maxUnlocked) {
                cursorX = oldCursorX;
                cursorY = oldCursorY;
            } else {
                // The sound plays only when the stage landed on is unlocked.
                MenuScreen.player.playSound(14, false);
            }
            state = getMapTile(cursorX, cursorY);
            MenuScreen.setArrowIdle((byte) 1);
        }
        // Back stage
        if (KeyState.isJustPressed(KeyState.PREVIOUS)) {
            // The sound is skipped only at the first entry, where moving back has no effect.
            if (cursorX != 0 || cursorY != 0) {
                MenuScreen.player.playSound(14, false);
            }
            cursorY--;
            if (cursorY < 0) {
                cursorX--;
                if (cursorX < 0) {
                    cursorX = 0;
                    cursorY = 0;
                } else {
                    cursorY = (byte) (activeTileGroups[cursorX].length - 1);
                }
            }

            state = getMapTile(cursorX, cursorY);

            MenuScreen.setArrowIdle((byte) 0);
        }
        // Select level
        if (KeyState.isJustPressed(KeyState.CONFIRM | 0x20000)) {
            // Confirm succeeds only on an unlocked stage, leaving that stage's id in state.
            if (state < maxUnlocked) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the group of the saved position and highlights the saved entry. mapRow is used
     * directly as an index, so a saved position must exist before this runs.
     */
    public static void drawSavedStageMenu(Graphics g) {
        state = currentMapTile();

        MenuScreen.drawLabelAt(g, 10, 120, 36);
        drawStageIcon(g);
        for (int i = 0; i < activeTileGroups[mapRow].length; i++) {
            drawLevelEntry(g, mapRow, i, 132 + i * UiMetrics.minHeight + 0, mapCol);
        }

        Player.drawSummary(g);
    }

    /**
     * A locked entry, whose stage id is not below maxUnlocked, is drawn as label -21 instead of
     * its number. The two arrows sit half a row above the first slot and half a row above the
     * fifth.
     */
    public static void drawStageMenu(Graphics g) {
        state = getMapTile(cursorX, cursorY);

        MenuScreen.drawLabelAt(g, 11, 120, 36);
        drawStageIcon(g);
        for (int i = 0; i < activeTileGroups[cursorX].length; i++) {
            byte tileId;
            if ((tileId = getMapTile(cursorX, i)) >= maxUnlocked) {
                MenuScreen.drawLabelAt(g, -21, 120, 132 + i * UiMetrics.minHeight + 0);
            } else {
                drawLevelEntry(g, cursorX, i, 132 + i * UiMetrics.minHeight + 0, cursorY);
            }
        }

        MenuScreen.drawArrow(g, (byte) 0, 120, 132 - (UiMetrics.minHeight >> 1)  + 0);
        MenuScreen.drawArrow(g, (byte) 1, 120, 132 - (UiMetrics.minHeight >> 1)  + UiMetrics.minHeight * 4 + 0);

        Player.drawSummaryRank(g, state);
    }

    public static void drawResultMenu(Graphics g) {
        MenuScreen.drawLabelAt(g, 11, 120, 36);
        drawStageIcon(g);
        drawLevelEntry(g, cursorX, cursorY, 132, cursorY);

        Player.drawRanking(g, state);
    }

    /**
     * Each icon is a 64-pixel-tall band of mapImage, chosen by getStageIconIndex and drawn centred
     * near the top of the screen.
     */
    private static void drawStageIcon(Graphics g) {
        byte iconIndex = getStageIconIndex(state);
        Draw.drawRegion(g, mapImage, 0, iconIndex * 64, mapImage.getWidth(), 64, 0, 120, 48, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * @param advance true to move the saved progress to the next stage before saving
     */
    public static void advanceProgress(boolean advance) {
        // Without advance, the current position and stats are simply saved again.
        if (!advance) {
            saveMapState();
            return;
        }

        // Advance to the next stage
        if (isCursorUnset()) {
            // The first advance from an unset position lands on the first stage of the first
            // group.
            mapCol = 0;
            mapRow = 0;
        } else {
            mapCol++;
            // After a group's last entry, the position moves to the start of the next group. Past
            // the last group, mapRow stays on the last group with mapCol 0, so from the final
            // entry (3, 2) the position becomes (3, 0).
            if (mapCol >= activeTileGroups[mapRow].length) {
                mapCol = 0;
                mapRow++;
                if (mapRow >= activeTileGroups.length) {
                    mapRow = (byte) (activeTileGroups.length - 1);
                }
            }
        }

        // Saving also raises maxUnlocked to the new stage id, which makes the stages below it
        // selectable.
        saveMapState();
        state = currentMapTile();
    }

    public static boolean isCursorUnset() {
        if ((mapRow < 0) || (mapCol < 0)) {
            return true;
        }
        return false;
    }

    /**
     * Selected entries use the positive label ids, and unselected ones use the same ids negated.
     * Numbers are drawn as label 201 plus the zero-based index, so group 0, entry 2 uses 201 and
     * 203. The group number and label 400 are drawn only when activeTileGroups has more than one
     * group.
     */
    private static void drawLevelEntry(Graphics g, int group, int index, int y, int selected) {
        if (selected == index) {
            MenuScreen.drawLabelAt(g, 20, 120 - 20, y);
            if (activeTileGroups.length > 1) {
                MenuScreen.drawLabelAt(g, group + 200 + 1, 120 + 8, y);
                MenuScreen.drawLabelAt(g, 400, 120 + 18, y);
            }
            MenuScreen.drawLabelAt(g, index + 200 + 1, 120 + 28, y);
            return;
        }
        MenuScreen.drawLabelAt(g, -20, 120 - 20, y);
        if (activeTileGroups.length > 1) {
            MenuScreen.drawLabelAt(g, -group - 201, 120 + 8, y);
            MenuScreen.drawLabelAt(g, -400, 120 + 18, y);
        }
        MenuScreen.drawLabelAt(g, -index - 201, 120 + 28, y);
    }

    /**
     * Within each chapter, the earlier stages share one icon and the last stage has its own,
     * giving icons 0–7 for stages 0–14. Any other id, such as an ending, uses icon 0.
     */
    private static byte getStageIconIndex(int stage) {
        switch (stage) {
            case 0: // Stage 1-1
            case 1: // Stage 1-2
            case 2: // Stage 1-3
                return 0;
            case 3: // Stage 1-4
                return 1;
            case 4: // Stage 2-1
            case 5: // Stage 2-2
            case 6: // Stage 2-3
                return 2;
            case 7: // Stage 2-4
                return 3;
            case 8: // Stage 3-1
            case 9: // Stage 3-2
            case 10: // Stage 3-3
                return 4;
            case 11: // Stage 3-4
                return 5;
            case 12: // Stage 4-1
            case 13: // Stage 4-2
                return 6;
            case 14: // Stage 4-3 (final stage)
                return 7;
        }
        return 0;
    }

    /**
     * Returns the stage id at the saved position, or 0 when the position is unset or out of range;
     * that 0 cannot be told apart from stage 0.
     */
    private static byte currentMapTile() {
        if ((mapRow >= 0) && (mapRow < activeTileGroups.length) && (mapCol >= 0) && (mapCol < activeTileGroups[mapRow].length)) {
            return activeTileGroups[mapRow][mapCol];
        }
        return 0;
    }

    /**
     * There is no range check, so callers must pass a valid group and entry.
     */
    private static byte getMapTile(int row, int col) {
        return activeTileGroups[row][col];
    }

    /**
     * Stores the fog bits of one cell, in tile units, as the reference for isFogHidden. An
     * out-of-range cell or a missing fog map leaves the previous sample in place, and the sample
     * is not reset between stages.
     */
    public static void sampleFog(int x, int y) {
        if (fogMap == null) {
            return;
        }
        if (x < 0 || x >= rowCount || y < 0 || y >= colCount) {
            return;
        }

        fogSample = fogMap[x][y];
    }

    /**
     * A cell with fog bits is hidden unless it shares a bit with the last sample: a cell with 0x03
     * stays visible while the sample is 0x02 and is hidden while it is 0x04. Indices are not
     * range-checked, so callers must pass cells inside the map.
     */
    public static boolean isFogHidden(int x, int y) {
        if (fogMap == null) {
            return false;
        }
        if (fogMap[x][y] == 0 ) {
            return false;
        }

        fogMap[x][y] &= 0xFF;
        fogSample &= 0xFF;

        if ((fogSample & fogMap[x][y]) != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Valid only while a stage is loaded; with stageIndex -1 it would index outside stageNames.
     */
    public static String getStageFilePrefix() {
        return "/s" + stageNames[stageIndex];
    }

    /**
     * Returns 0–3 for the first stage of each chapter. It returns -1 for every other stage, and
     * whenever GameObject.stageMode is set.
     */
    public static int getBossIndex() {
        if (GameObject.stageMode) {
            return -1;
        }

        switch (stageIndex) {
            case 0: return 0;
            case 4: return 1;
            case 8: return 2;
            case 12: return 3;
        }
        return -1;
    }

    public static void togglePause() { paused = !paused; }
    public static boolean isPaused() { return paused; }

    /**
     * The buffer is row-major with a 240-pixel stride, so pixel (x, y) is at x + y * 240.
     */
    public static void fillScreen(int fillColor) {
        if (pixelBuffer == null) {
            return;
        }
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 320; y++) {
                pixelBuffer[x + y * 240] = fillColor;
            }
        }
    }

    public static void drawPixels(Graphics g) {
        if (pixelBuffer == null) {
            return;
        }

        // Alpha processing is on, so translucent pixels in the buffer blend with what is already
        // on screen.
        g.drawRGB(pixelBuffer, 0, 240,
                0, 0, 240, 320, true);
    }

    /**
     * Clears the saved position and the player's stats, but leaves maxUnlocked unchanged.
     */
    public static void resetMapState() {
        mapRow = -1;
        mapCol = -1;
        state = 0;

        Player.resetStats();
    }

    /**
     * Reads record 1 in the order saveMapState writes it: group byte, entry byte, player stats,
     * then maxUnlocked. A missing record, a read failure or a position outside activeTileGroups
     * all fall back to an unset position with state 0, while maxUnlocked keeps whatever was read
     * or held before. It also loads mapImage once, which drawStageIcon needs.
     */
    public static void loadMapState() {
        ByteArrayInputStream bais = RecordStorage.loadRecordStream((byte) 1);
        if (bais == null) {
            mapRow = -1;
            mapCol = -1;
            state = 0;
        } else {
            try {
                DataInputStream dis = new DataInputStream(bais);

                mapRow = dis.readByte();
                mapCol = dis.readByte();

                Player.loadStats(dis);

                // Max level reached
                maxUnlocked = dis.readByte();

                // Check for errors
                if ((mapRow < 0 || mapRow >= activeTileGroups.length) ||
                        (mapCol < 0 || mapCol >= activeTileGroups[mapRow].length)) {
                    mapRow = -1;
                    mapCol = -1;
                    state = 0;
                    System.out.println("omg");
                } else {
                    state = currentMapTile();
                }
            } catch (Exception exc) {
                // Reset values
                mapRow = -1;
                mapCol = -1;
                state = 0;
            }
        }

        if (mapImage == null) {
            try {
                mapImage = Image.createImage("/stage_map.png");
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        }
    }

    private static void saveMapState() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(mapRow);
            dos.writeByte(mapCol);

            Player.saveStats(dos);

            // Set the maximum level
            state = currentMapTile();
            if (state > maxUnlocked) {
                maxUnlocked = state;
            }
            dos.writeByte(maxUnlocked);

            RecordStorage.saveRecordStream((byte) 1, baos);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException exc2) {
                exc2.printStackTrace();
            }
        }
    }
}
