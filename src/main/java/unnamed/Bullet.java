package unnamed;

import javax.microedition.lcdui.Graphics;

// a rain streak of SpriteManager's weather: falls for a few frames, then is removed
public final class Bullet extends GameObject {
    private int life = 3;

    public Bullet(int x, int y) {
        super(x, y);
    }

    public final void updateLogic() {
        x -= 256;
        y += 1024;
        if (--life < 0) removed = true;
    }

    public final void paintSelf(Graphics g) {
        Camera cam = StageManager.getCamera();
        g.setColor(0xA0C0FF);
        Draw.drawLine(g, (x >> 6) - cam.x, (y >> 6) - cam.y, (x >> 6) - cam.x + 3, (y >> 6) - cam.y - 12);
    }
}
