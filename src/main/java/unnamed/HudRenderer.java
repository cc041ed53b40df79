package unnamed;

import javax.microedition.lcdui.Graphics;

// the player's aim cone on the floor and the red frame when the player is hit
public final class HudRenderer {
    public static boolean visible = false;
    private static int aimStart, aimWidth, flashFrames, viewWidth, viewHeight;

    // one step of the stage load; the HUD needs nothing loaded, so it is done at once
    public static boolean init(int kind, int w, int h) {
        viewWidth = w;
        viewHeight = h;
        visible = false;
        flashFrames = 0;
        return true;
    }

    public static void setVisible(boolean v) {
        visible = v;
    }

    // cone from startDeg over widthDeg, counter-clockwise with y up
    public static void setAim(int startDeg, int widthDeg) {
        aimStart = startDeg;
        aimWidth = widthDeg;
    }

    public static void flash() {
        flashFrames = 6;
    }

    public static void update() {
        if (flashFrames > 0) {
            flashFrames--;
        }
    }

    public static void draw(Graphics g) {
        Player p = GameObject.player;
        if (!visible || p == null) {
            return;
        }
        Camera cam = StageManager.getCamera();
        int x = p.getX() - cam.x;
        int y = p.getY() - cam.y;
        g.setColor(0xFFFF00);
        Draw.drawLine(g, x, y, x + Draw.cos(aimStart) * 60 / 100, y - Draw.sin(aimStart) * 60 / 100);
        Draw.drawLine(g, x, y, x + Draw.cos(aimStart + aimWidth) * 60 / 100, y - Draw.sin(aimStart + aimWidth) * 60 / 100);
    }

    public static void drawTop(Graphics g) {
        if (flashFrames % 2 == 1) {
            g.setColor(0xFF0000);
            Draw.drawRect(g, 0, 0, viewWidth - 1, viewHeight - 1);
            Draw.drawRect(g, 1, 1, viewWidth - 3, viewHeight - 3);
        }
    }
}
