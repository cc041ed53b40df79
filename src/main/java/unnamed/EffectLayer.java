package unnamed;

import javax.microedition.lcdui.Graphics;

// draws the stage's one-shot effects (FadeRenderer) at their world position until they finish
public final class EffectLayer {

    public static void draw(Graphics g) {
        Camera c = StageManager.getCamera();
        for (int i = 0; i < Particles.list.size(); i++) {
            FadeRenderer e = (FadeRenderer) Particles.list.elementAt(i);
            if (!e.frame.finished) e.frame.draw(g, e.x - c.x, e.y - c.y);
        }
    }
}
