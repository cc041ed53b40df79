/*
 * Holds one dialogue at a time in static state. showMessage wraps the text and sets a timer. draw
 * paints the box ending at y=300 and counts the timer down on each call, and reset clears the
 * dialogue. isBusy is true while lines is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// panels and the dialogue box: one line of a speaker, with the speaker's bust, until it times out
public final class OverlayRenderer {
    private static String[] lines;
    private static GameObject speaker;
    private static int timer;

    public static void drawPanel(Graphics g, int x, int y, int w, int h, int style) {
        g.setColor(style == 0 ? 0x101840 : 0x000000);
        Draw.fillRect(g, x, y, w, h);
        g.setColor(0xFFFFFF);
        Draw.drawRect(g, x, y, w - 1, h - 1);
    }

    public static void showMessage(String text, GameObject from, byte channel) {
        // A new message replaces the running one; lines wrap at 220 px, leaving 10 px margins in
        // the 240 px box.
        lines = Draw.wrapText(text, 220, MenuScreen.fonts[1]);
        speaker = from;
        // 30 frames plus 15 per line, so 3 lines last 75 draw calls.
        timer = 30 + 15 * lines.length;
    }

    public static boolean isBusy() {
        return lines != null;
    }

    public static void reset() {
        lines = null;
        speaker = null;
    }

    public static void draw(Graphics g) {
        if (lines == null) {
            return;
        }
        // The box grows upward from y=300; with a 16 px font, 2 lines give h=40 and a top of
        // y=260.
        int h = lines.length * UiMetrics.fontHeight + 8;
        int y = 300 - h;
        if (speaker != null) {
            // The speaker is drawn before the panel, so the panel covers anything of it that it
            // overlaps.
            speaker.drawLayer(g, y);
        }
        drawPanel(g, 0, y, 240, h, 0);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.length; i++) {
            Draw.drawText(g, lines[i], 10, y + 4 + i * UiMetrics.fontHeight, Graphics.TOP | Graphics.LEFT, MenuScreen.fonts[1]);
        }
        // The timer ticks only while the box is drawn, so it counts painted frames, not elapsed
        // time.
        if (--timer <= 0) {
            reset();
        }
    }
}
