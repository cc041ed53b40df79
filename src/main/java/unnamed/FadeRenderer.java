package unnamed;

// a one-shot effect at world pixels; spawn() adds it to Particles.list, EffectLayer draws it until it is finished
public final class FadeRenderer {
    public final Viewport frame;
    public final int x, y;

    private FadeRenderer(Viewport frame, int x, int y) {
        this.frame = frame;
        this.x = x;
        this.y = y;
    }

    public static void spawn(Sprite sheet, int anim, int px, int py, int transform) {
        for (int i = Particles.list.size() - 1; i >= 0; i--) {
            if (((FadeRenderer) Particles.list.elementAt(i)).frame.finished) Particles.list.removeElementAt(i);
        }
        Particles.list.addElement(new FadeRenderer(sheet.newHandleAt(anim, false, transform), px, py));
    }
}
