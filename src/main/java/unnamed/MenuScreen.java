/*
 * Keeps one active screen, built as a TitleScreen or EndingScreen from a numeric id, and forwards
 * update, paint, pause and resume to it. Alongside sit shared UI helpers: a sliding curtain, key
 * hints, a word table drawn through four recoloured fonts, animated arrows, and a vertical item
 * list whose rows slide in before input is read. Layout fields are static, so all lists share one
 * set of row positions. loadResources and player must be set up before menus are drawn or take
 * input.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//菜单、界面类
public abstract class MenuScreen implements UiMetrics {
    /**
     * The single active screen; setScreen calls exit on the old one before building the next.
     */
    private static MenuScreen current = null;

    private static OrientationScreen host;

    /**
     * Shared sound player; menu input, settings and the paused branch of update use it without a
     * null check, so it must be set first.
     */
    public static SoundPlayer player = null;


    /**
     * While true, update stops all sounds instead of ticking and paint draws paintPaused; update
     * clears it once the screen reports isFinished.
     */
    public static boolean paused = false;

    /**
     * Starts at -1 so the first setScreen call with any other id builds a screen.
     */
    private static int screenType = -1;

    private static boolean hasHost;

    public abstract void tick();

    public abstract void paintScreen(Graphics g);

    public abstract void exit();

    public abstract void enter();

    public abstract void onPause();

    public abstract void onResume();

    public abstract boolean isFinished();

    public abstract void paintPaused(Graphics g);


    /**
     * Ignores the id already shown. Ids 0, 3, 6 and 8 build a TitleScreen given the id, 1 a plain
     * TitleScreen, 2 a plain EndingScreen, and 4, 5 and 7 an EndingScreen given the id.
     */
    public static void setScreen(int id) {
        if (screenType != id) {
            if (current != null) {
                current.exit();
                current = null;
                System.gc();
            }
            screenType = id;
            switch (screenType) {
                case 0:
                case 3:
                case 6:
                case 8:
                    current = new TitleScreen(screenType);
                    break;
                case 1:
                    current = new TitleScreen();
                    break;
                case 2:
                    current = new EndingScreen();
                    break;
                case 4:
                case 5:
                case 7:
                    current = new EndingScreen(screenType);
                    break;
                default:
                    break;
            }

            current.enter();
        }
    }

    /**
     * Records the host, which enables the vibrate option and lets release stop it, then opens
     * screen 0.
     */
    public static void setHost(OrientationScreen host) {
        MenuScreen.host = host;
        hasHost = true;
        setScreen(0);
    }

    public static void update() {

        if (player != null) {
            player.update();
        }
        if (current != null) {
            if (paused) {
                player.stopAll(true);
                // The flag stays set until the current screen reports isFinished; tick is skipped
                // on that frame too.
                paused = !current.isFinished();
                return;
            }

            current.tick();
        }
    }


    public static void paint(Graphics g) {
        if (current != null) {
            if (paused) {
                current.paintPaused(g);
                return;
            }
            current.paintScreen(g);
        }
    }


    /**
     * Acts once per pause: notifies the screen and silences sound, but leaves the paused flag
     * unchanged.
     */
    public static void pause() {
        if (current == null) {
            return;
        }

        if (paused) {
            return;
        }

        current.onPause();

        if (player != null) {
            player.stopAll(true);
        }
    }

    public static void resume() {
        if (current == null) {
            return;
        }

        if (!paused) {
            return;
        }
        paused = false;

        current.onResume();
    }

    /**
     * Exits the current screen, then stops the host; host is used unchecked, so setHost must have
     * run first.
     */
    public static void release() {
        if (current != null) {
            current.exit();
            current = null;
        }
        host.stop();
    }


    private static byte leftKey = -1;
    private static byte rightKey = -1;

    public static void setKeys(int left, int right) {
        leftKey = (byte) left;
        rightKey = (byte) right;
    }

    private static Image[] keyImages = null;
    private static int offsetX = 0;
    private static int offsetY = 0;

    /**
     * Offsets ease toward 0 each call, so after setItems sets them to 240 and 320 the hints slide
     * in: the left from x = -240, the right from 480.
     */
    public static void drawKeyHints(Graphics g) {
        offsetX = Draw.approach(offsetX, 0, 2, 3);
        offsetY = Draw.approach(offsetY, 0, 2, 3);
        if (leftKey != -1) {
            Draw.drawImage(g, keyImages[0], -offsetX, 320 + offsetY, 36);
        }
        if (rightKey != -1) {
            Draw.drawImage(g, keyImages[1], 240 + offsetX, 320 + offsetY, 40);
        }
    }


    /**
     * First row holds normal word ids, second the same ids negated, which drawWord renders in the
     * dim colour; drawItems uses the second row for unselected items.
     */
    public byte[][] resumeLines = {{42}, {-42}};

    private static String[] allWords;
    public static BitmapFont[] fonts = new BitmapFont[4];

    public static final int[][] colorPalettes = {
            {4390925, 16774539}, {0, 16777215}, {2433292, 8879222}, {4923418, 16762368}};

    /**
     * Image loads are skipped when already done, but the word and help tables and all fonts are
     * reread on every call.
     */
    public static void loadResources() {
        loadScrollImage();
        loadCursor();
        if (keyImages == null) {
            keyImages = new Image[2];
            try {
                keyImages[0] = Image.createImage("/ui/left_key.png");
                keyImages[1] = Image.createImage("/ui/right_key.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        allWords = Draw.loadStrings("/allWords");

        loadArrows();
        helpStrings = Draw.loadStrings("/help");
        System.out.println("helpStrings.length():" + helpStrings.length);
        for (int i = 0; i < helpStrings.length; i++) {
            try {
                System.out.println("helpStrings " + i + ":" + helpStrings[i]);
            } catch (Exception ex) {
                System.out.println("null");
            }
        }
        try {
            fonts[0] = new BitmapFont("/hod_font.bmf");
            for (int i = 0; i < fonts.length; i++) {
                Palette palette = new Palette(colorPalettes[i]);
                // Index 0 is replaced on the first pass, so fonts 1 to 3 derive from the already
                // recoloured font 0.
                fonts[i] = fonts[0].withAtlas(palette);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static Image scrollImage;
    private static int scrollSpeed;
    private static int scrollPos;
    private static int scrollAccel;
    private static Viewport[] arrowSprites = new Viewport[4];
    private static Viewport extraArrow;
    private static boolean scrollDown = true;
    private static boolean scrollActive;

    private static void loadScrollImage() {
        if (scrollImage == null) {
            try {
                scrollImage = Image.createImage("/ui/xuemu.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void startScroll(int pos, boolean down) {
        scrollPos = pos;
        scrollSpeed = 0;
        scrollAccel = 0;
        scrollDown = down;
        scrollActive = true;
    }

    public static void setScrollSpeed(int speed, int accel) {
        scrollSpeed = speed;
        scrollAccel = accel;
        scrollActive = true;
    }

    public static boolean isScrolling() {
        return scrollActive;
    }

    // Moves the curtain image and stops it once it is fully on or off screen
    public static void updateScroll() {
        // Set on every call, so isScrolling reads false only after a bound has been hit on the
        // latest update.
        scrollActive = true;
        scrollSpeed += scrollAccel;
        scrollPos += scrollSpeed;
        if (scrollDown) {
            // The down mode keeps scrollPos within 0 to 320 plus the image height: with height 100
            // and speed 20, 410 steps to 430 and is clamped to 420, stopping the motion.
            if (scrollSpeed < 0 && scrollPos < 0) {
                scrollPos = 0;
                scrollActive = false;
            }
            if (scrollSpeed > 0 && scrollPos > 320 + scrollImage.getHeight()) {
                scrollPos = 320 + scrollImage.getHeight();
                scrollActive = false;
            }
        } else {
            // In the up mode the range is minus the image height to 320; a move past either end is
            // clamped and stops.
            if (scrollSpeed > 0 && scrollPos > 320) {
                scrollPos = 320;
                scrollActive = false;
            }
            if (scrollSpeed < 0 && scrollPos < 0 - scrollImage.getHeight()) {
                scrollPos = 0 - scrollImage.getHeight();
                scrollActive = false;
            }
        }
    }

    /**
     * Draws the image at scrollPos and fills black from scrollPos in the down mode, or from
     * scrollPos - 320 in the up mode, where the image uses transform 3.
     */
    public static void drawScroll(Graphics g) {
        if (scrollDown) {
            Draw.drawImage(g, scrollImage, 0, scrollPos, 36);
            g.setColor(0);
            Draw.fillRect(g, 0, scrollPos, 240, 320);
        } else {
            Draw.drawRegion(g, scrollImage, 0, 0, scrollImage.getWidth(), scrollImage.getHeight(), 3, 0, scrollPos, 20);
            g.setColor(0);
            Draw.fillRect(g, 0, scrollPos - 320, 240, 320);
        }
    }

    private static Image cursorImage;

    private static void loadCursor() {
        if (cursorImage == null) {
            try {
                cursorImage = Image.createImage("/ui/cursor.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void drawCursor(Graphics g, int x, int y) {
        Draw.drawImage(g, cursorImage, x - 3, y, 10);
    }

    public static Image titleBg = null;
    public static Image menuBg = null;

    /**
     * Each image loads only once and any load failure is swallowed, leaving the field null.
     */
    public static void loadMenuImages() {
        try {
            if (titleBg == null) {
                titleBg = Image.createImage("/ui/title_bg1.png");
            }
            if (menuBg != null) {
                return;
            }

            menuBg = Image.createImage("/ui/menu_bg.png");
        } catch (Exception ex) {
        }
    }

    public static void drawMenuBackground(Graphics g) {
        Draw.drawImage(g, menuBg, 0, 0, 20);
        // Two copies at (120, 320): untransformed with anchor 40, and with transform 2 and anchor
        // 36; as MIDP constants these mean right-bottom, mirror and left-bottom, giving mirrored
        // halves either side of x = 120.
        Draw.drawRegion(g, titleBg, 0, 0, Draw.scaled(titleBg.getWidth()), Draw.scaled(titleBg.getHeight()), 0,
                120, 320, 40);
        Draw.drawRegion(g, titleBg, 0, 0, Draw.scaled(titleBg.getWidth()), Draw.scaled(titleBg.getHeight()), 2,
                120, 320, 36);
    }

    public static void drawLabelAt(Graphics g, int labelId, int x, int y) {
        drawWord(g, labelId, x, y);
    }

    // Ids below the word count are words, 200-209 digits, 300-325 letters, 400 a dash; negative ids use the dim colour
    public static void drawWord(Graphics g, int wordId, int x, int y) {
        String str = "";
        // Id 0 matches no branch and draws an empty string; table ids are tried first, so the
        // special ranges apply only beyond the table's length. -305 gives 'F', since 305 - 300 +
        // 65 = 70.
        if (wordId != 0 && Math.abs(wordId) < allWords.length) {
            str = allWords[Math.abs(wordId)];
        }
        else if (Math.abs(wordId) >= 200 && Math.abs(wordId) < 210) {
            str = new StringBuffer().append(Math.abs(wordId) - 200).toString();

        } else if (Math.abs(wordId) >= 300 && Math.abs(wordId) < 326) {
            str = new StringBuffer().append((char) (Math.abs(wordId) - 300 + 65)).toString();

        } else if (Math.abs(wordId) == 400) {
            str = "-";

        }
        // Positive ids use fonts[0] and a bright colour, others fonts[2] and a dim one; ids 2 and
        // -2 get their own pair.
        int color = (wordId > 0) ? 16776843 : 8879228;
        if (Math.abs(wordId) == 2) {
            color = (wordId > 0) ? 8178618 : 7178365;
        }
        Draw.drawOutlinedText(g, str, x, y - UiMetrics.halfLine, 17, color, 0,
                (wordId > 0) ? fonts[0] : fonts[2]);
    }

    /**
     * Each unit of xOffset moves the text 10 pixels right, so xOffset 3 adds 30.
     */
    public static void drawNumber(Graphics g, int number, int x, int y, int xOffset) {
        Draw.drawOutlinedText(g, new StringBuffer().append(number).toString(),
                x + (10 * xOffset), y - UiMetrics.halfLine, 24, 16776843, 0, fonts[0]);
    }

    public static void drawNumberCentered(Graphics g, int number, int x, int y, int width) {
        Draw.drawText(g, new StringBuffer().append(number).toString(),
                x + ((10 * (width - 2)) >> 1), y - UiMetrics.halfLine, 17, 16776843, fonts[0]);
    }

    /**
     * Looping action for each arrow; the help page uses 0 for up, 1 for down, 2 for left and 3 for
     * right.
     */
    private static final byte[] arrowFrames = {0, 2, 7, 9};
    private static final byte[] arrowFramesAlt = {1, 3, 8, 10};

    public static void loadArrows() {
        Sprite sprite = new Sprite("/ui/menu_arrow");
        for (int i = 0; i < 4; i++) {
            arrowSprites[i] = sprite.newHandleAt(arrowFrames[i], true, 0);
        }
        extraArrow = sprite.newHandleAt(4, true, 0);

    }

    public static void drawArrow(Graphics g, byte index, int x, int y) {
        if (index >= 4) {
            return;
        }
        arrowSprites[index].draw(g, x, y);
        // Once a one-shot press action ends, the arrow returns to its looping action.
        if (arrowSprites[index].finished) {
            arrowSprites[index].setAction(arrowFrames[index]);
            arrowSprites[index].loop = true;
        }

    }

    public static void setArrowIdle(byte index) {
        arrowSprites[index].setAction(arrowFramesAlt[index]);
        arrowSprites[index].loop = false;
    }

    public static void drawCursorArrow(Graphics g, int x, int y) {
        extraArrow.draw(g, x, y);
        if (extraArrow.finished) {
            extraArrow.setAction(4);
            extraArrow.loop = true;
        }
    }

    public static void activateCursorArrow() {
        extraArrow.setAction(5);
        extraArrow.loop = false;
    }

    public static void deactivateCursorArrow() {
        extraArrow.setAction(6);
        extraArrow.loop = false;
    }

    private static final byte[][] defaultLines = {{10, 11, 9}, {-10, -11, -9}};
    public static final byte[][] menuLines = defaultLines;

    private static final byte[][] shortLines = {{10, 11}, {-10, -11}};
    public static final byte[][] yesNoLines = {{18, 19}, {-18, -19}};

    private byte[] itemIds;
    private byte[] altItemIds;
    private int headerId;
    private int selected;
    public int index = 0;
    public static String[] helpStrings;
    public static String[] wrappedLines;
    public static String currentLine;
    /**
     * Current x of each row, shared by all instances; a list may hold at most 20 rows.
     */
    private static int[] itemX = new int[20];
    public static boolean itemsReady = false;
    private static int itemCount;
    private int optionCount;
    private static int startY;
    private static int baseY;

    /**
     * items[0] is drawn on the selected row, items[1] on the others. Even rows start at x = -120,
     * odd at 360, so they slide in from alternate sides toward 120.
     */
    public final void setItems(int headerId, byte[][] items) {
        this.headerId = headerId;

        this.itemIds = items[0];
        this.altItemIds = items[1];
        this.selected = 0;
        setKeys(0, 1);
        for (int i = 0; i < this.itemIds.length; i++) {
            itemX[i] = (i % 2 == 0) ? -120 : 360;
        }
        offsetX = 240;
        offsetY = 320;
        itemsReady = false;
        itemCount = this.itemIds.length;

        layoutItems();
    }

    public final void setItemsAt(int headerId, byte[][] items, int startIndex) {
        setItems(headerId, items);
        this.selected = startIndex;
        // Wraps the start index into range; -1 with 3 items gives (-1 + 3) % 3 = 2.
        this.selected += itemCount;
        this.selected %= itemCount;
    }

    /**
     * Lays out rows without ids: updateItems then only animates them, and drawItems draws just the
     * header, leaving the rows to the caller such as drawMenu.
     */
    public final void setItemCount(int headerId, int count) {
        this.headerId = headerId;
        this.itemIds = null;
        itemCount = count;
        selected = 0;
        for (int i = 0; i < itemCount; i++) {
            itemX[i] = (i % 2 == 0) ? -120 : 360;
        }
        itemsReady = false;
        offsetX = 240;
        offsetY = 320;
        layoutItems();
    }

    // Centres the item rows vertically, leaving room for the header when there is one
    private void layoutItems() {
        int rows = itemCount;
        if (headerId > 0) {
            rows += 3;
        }
        // Odd row counts use 312 pixels and even ones 288; with a header and 3 items, rows is 6,
        // so startY is (288 - 5 * minHeight) / 2.
        int height = 320 - ((rows % 2 == 1) ? 8 : 32);
        startY = baseY = (height - (rows - 1) * UiMetrics.minHeight) >> 1;
        // Clamped to half a row so a tall list never starts above the screen top.
        if (startY < (UiMetrics.minHeight >> 1)) {
            startY = (UiMetrics.minHeight >> 1);
        }
        baseY = startY;
        if (headerId > 0) {
            baseY += (UiMetrics.minHeight << 1);
        }
    }

    public static int itemY(int i) {
        return baseY + i * UiMetrics.minHeight;
    }

    /**
     * Out-of-range rows report the centre, 120.
     */
    public static int itemX(int i) {
        if (i >= 0 && i < itemX.length) {
            return itemX[i];
        }
        return 120;
    }

    /**
     * Returns -1 during slide-in or with no ids. Otherwise UP and DOWN move the wrapped selection,
     * FIRE or bit 0x20000 returns it, and bit 262144 returns 1000.
     */
    public final int updateItems() {
        if (!itemsReady) {
            itemsReady = true;
            // Stays true only if every row reached x = 120 on this pass.
            for (int i = 0; i < itemCount; i++) {
                itemX[i] = Draw.approach(itemX[i], 120, 2, 3);
                if (itemX[i] != 120) {
                    itemsReady = false;
                }
            }
            return -1;
        }
        if (itemIds == null) {
            return -1;
        }
        int selection = -1;
        if (KeyState.isJustPressed(KeyState.UP)) {
            selected--;
            player.playSound(14, false);
        } else if (KeyState.isJustPressed(KeyState.DOWN)) {
            selected++;
            player.playSound(14, false);
        }
        // Wraps the selection; from 0, UP with 3 items gives (-1 + 3) % 3 = 2.
        selected += itemIds.length;
        selected %= itemIds.length;
        if (KeyState.isJustPressed(KeyState.FIRE | 0x20000)) {
            return selected;
        }
        if (KeyState.isJustPressed(262144)) {
            selection = 1000;
        }
        return selection;
    }

    public final void drawItems(Graphics g, int yOffset) {
        if (headerId > 0) {
            drawLabelAt(g, headerId, 120, startY + yOffset);
        }
        if (itemIds == null) {
            return;
        }
        for (int i = 0; i < itemIds.length; i++) {
            // The selected row, once slide-in ends, uses itemIds and gets a cursor at the left
            // edge of its word centred at 120, measured with fonts[1], unless it is the only row.
            if (selected == i && itemsReady) {
                drawLabelAt(g, itemIds[i], itemX[i], i * UiMetrics.minHeight + baseY + yOffset);
                if (itemCount > 1) {
                    drawCursor(g, (240 - measureWord(itemIds[i], fonts[1])) >> 1,
                            i * UiMetrics.minHeight + baseY + yOffset);
                }
            } else if (altItemIds != null) {
                drawLabelAt(g, altItemIds[i], itemX[i], i * UiMetrics.minHeight + baseY + yOffset);
            } else {
                drawLabelAt(g, itemIds[i], itemX[i], i * UiMetrics.minHeight + baseY + yOffset);
            }
        }
    }

    public final void draw(Graphics g) {
        drawItems(g, 0);
    }

    /**
     * Record 0 holds volume, freeEnergy as 1 or 0, and vibrate. With no record nothing changes; an
     * exception is swallowed, keeping the bytes already applied.
     */
    public static void loadSettings() {
        byte[] data;
        if ((data = RecordStorage.loadRecord((byte) 0)) == null) {
            return;
        }
        try {
            player.setVolume(data[0]);
            Player.freeEnergy = (data[1] == 1);
            player.setVibrate(data[2]);
        } catch (Exception ex) {
        }
    }

    public static void saveSettings() {
        byte[] data = new byte[3];
        data[0] = (byte) player.volume;
        data[1] = (byte) (Player.freeEnergy ? 1 : 0);
        data[2] = (byte) player.vibrate;
        RecordStorage.saveRecord((byte) 0, data);
    }

    /**
     * LEFT and RIGHT turn pages with wrapping: LEFT on page 0 of 5 gives 4. UP and DOWN only
     * animate arrows here. helpStrings must be non-empty, since its length is the divisor.
     */
    public final void updateHelp() {
        int oldIndex = index;
        if (KeyState.isJustPressed(KeyState.LEFT)) {
            index--;
            setArrowIdle((byte) 2);
        } else if (KeyState.isJustPressed(KeyState.RIGHT)) {
            index++;
            setArrowIdle((byte) 3);
        }
        if (KeyState.isJustPressed(KeyState.DOWN)) {
            setArrowIdle((byte) 1);
        } else if (KeyState.isJustPressed(KeyState.UP)) {
            setArrowIdle((byte) 0);
        }
        index += helpStrings.length;
        index %= helpStrings.length;
        if (index != oldIndex) {
            Draw.resetScroll();
            wrappedLines = Draw.wrapText(helpStrings[index], 200, fonts[1]);
            currentLine = Draw.extractTitle(wrappedLines[0]);
        }
    }

    public final void resetHelp() {
        index = 0;
        Draw.resetScroll();
        wrappedLines = Draw.wrapText(helpStrings[index], 200, fonts[1]);
        currentLine = Draw.extractTitle(wrappedLines[0]);
    }

    /**
     * Title flanked by left and right arrows; up and down arrows appear only when Draw reports
     * more text that way, and only the right key hint stays shown.
     */
    public final void drawHelpPage(Graphics g) {
        drawMenuBackground(g);
        drawLabelAt(g, 6, 120, UiMetrics.minHeight >> 1);
        OverlayRenderer.drawPanel(g, 10, 48, 220, 240, 0);

        Draw.drawOutlinedText(g, currentLine, 120, 58, 17,
                16762368, 4923418, fonts[3]);
        drawArrow(g, (byte) 2, 30, 58 + (UiMetrics.fontHeight >> 1));
        drawArrow(g, (byte) 3, 210, 58 + (UiMetrics.fontHeight >> 1));
        g.setColor(16777215);
        Draw.drawLines(g, wrappedLines, 20, 58 + UiMetrics.fontHeight, 200, 0 + 220 - UiMetrics.fontHeight, 1, fonts[1]);
        if (Draw.canScrollUp) {
            drawArrow(g, (byte) 0, 110, 311);
        }
        if (Draw.canScrollDown) {
            drawArrow(g, (byte) 1, 130, 300);
        }
        setKeys(-1, 1);
    }

    public final void drawAboutPage(Graphics g) {
        drawMenuBackground(g);
        drawLabelAt(g, 7, 120, UiMetrics.minHeight >> 1);
        OverlayRenderer.drawPanel(g, 10, 48, 220, 240, 0);

        g.setColor(16777215);
        // Draws wrappedLines as left by an earlier caller, without a title row, so the text starts
        // at y = 58 and gets the full 220-pixel height.
        Draw.drawLines(g, wrappedLines, 20, 58, 200, 0 + 220, fonts[1]);
        if (Draw.canScrollUp) {
            drawArrow(g, (byte) 0, 110, 311);
        }
        if (Draw.canScrollDown) {
            drawArrow(g, (byte) 1, 130, 300);
        }
        setKeys(-1, 1);
    }

    public final void layoutMenu() {
        // One volume row, plus a vibrate row when a host is set and a freeEnergy row when
        // Player.freeAmmo is on; header id 5.
        optionCount = 1;
        if (hasHost) {
            optionCount++;
        }
        if (Player.freeAmmo) {
            optionCount++;
        }
        setItemCount(5, optionCount);
    }

    public final void updateMenu() {
        // With no ids, updateItems only animates the rows and returns -1, so navigation is done
        // here.
        updateItems();
        if (KeyState.isJustPressed(KeyState.UP)) {
            selected--;
            player.playSound(14, false);
        } else if (KeyState.isJustPressed(KeyState.DOWN)) {
            selected++;
            player.playSound(14, false);
        }
        selected += optionCount;
        selected %= optionCount;
        switch (selected) {
            case 0:
                player.adjustVolume();
                break;
            case 1:
                if (hasHost) {
                    player.toggleVibrate();
                    break;
                }
                // without a host the second row is the toggle option
            case 2:
                // LEFT or RIGHT flips freeEnergy, but only while Player.freeAmmo is on.
                if (Player.freeAmmo && KeyState.isJustPressed(KeyState.LEFT | KeyState.RIGHT)) {
                    Player.freeEnergy = !Player.freeEnergy;
                }
                break;
        }
    }

    public final void drawMenu(Graphics g) {
        for (int i = 0; i < optionCount; i++) {
            switch (i) {
                case 0:
                    drawLabelAt(g, 35, itemX(i) - 50, itemY(i));
                    // Value labels: 36 plus the volume for row 0, 36 or 50 for vibrate, 47 or 48
                    // for freeEnergy.
                    drawLabelAt(g, 36 + player.volume, itemX(i) + 50, itemY(i));
                    break;
                case 1:
                    if (hasHost) {
                        drawLabelAt(g, 49, itemX(i) - 50, itemY(i));
                        drawLabelAt(g, (player.vibrate == 0) ? 36 : 50, itemX(i) + 50, itemY(i));
                        break;
                    }
                    // without a host the second row is the toggle option
                case 2:
                    if (Player.freeAmmo) {
                        drawLabelAt(g, 46, itemX(i) - 50, itemY(i));
                        drawLabelAt(g, Player.freeEnergy ? 48 : 47, itemX(i) + 50, itemY(i));
                    }
                    break;
            }
            // The cursor sits left of each label, which is centred 50 pixels left of the row's x.
            if (selected == i && itemsReady && optionCount > 1) {
                if (i == 0) {
                    drawCursor(g, itemX(i) - 50 - (measureWord(35, fonts[1]) >> 1), itemY(i));
                } else if (i == 2 || !hasHost) {
                    drawCursor(g, itemX(i) - 50 - (measureWord(46, fonts[1]) >> 1), itemY(i));
                } else if (i == 1) {
                    drawCursor(g, itemX(i) - 50 - (measureWord(49, fonts[1]) >> 1), itemY(i));
                }
            }
        }
            if (itemsReady) {
                drawArrow(g, (byte) 2, itemX(selected) + 50 - 41, itemY(selected));
                drawArrow(g, (byte) 3, itemX(selected) + 50 + 44, itemY(selected));
            }
            setKeys(-1, 1);
    }

    /**
     * Stops all sounds when the player exists and is playing.
     */
    public static void resumeIfAvailable() {
        if (player != null && player.isPlaying()) {
            player.stopAll(true);
        }
    }


    /**
     * Returns 0 before the table loads, for id 0 and for ids beyond it; negative ids use their
     * absolute value. Measures with the given font, else UiMetrics.font.
     */
    private static int measureWord(int wordId, BitmapFont font) {
        if (allWords == null || wordId == 0 || Math.abs(wordId) >= allWords.length) {
            return 0;
        }
        if (font != null) {
            return Draw.scaled(font.measureWidth(allWords[Math.abs(wordId)]));
        }
        return Draw.scaled(UiMetrics.font.stringWidth(allWords[Math.abs(wordId)]));
    }

}
