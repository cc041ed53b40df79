package unnamed;

import javax.microedition.lcdui.Graphics;

// a snow flake of SpriteManager's weather: drifts down for a few frames, then is removed
public final class Enemy extends GameObject {
    private int life = 4;

    public Enemy(int x, int y) {
        super(x, y);
    }

    public final void updateLogic() {
        x += Game.random.nextInt(3) - 1 << 6;
        y += 128;
        if (--life < 0) removed = true;
    }

    public final void paintSelf(Graphics g) {
        Camera cam = StageManager.getCamera();
        g.setColor(0xFFFFFF);
        Draw.fillRect(g, (x >> 6) - cam.x, (y >> 6) - cam.y, 2, 2);
    }
}
