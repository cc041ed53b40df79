package unnamed;

import java.util.Vector;

// the stage's live one-shot effects (FadeRenderer)
public final class Particles {
    public static final Vector list = new Vector();

    public static void release() {
        list.removeAllElements();
    }
}
