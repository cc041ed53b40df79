package unnamed;

import java.util.Vector;

// the stage's event and dialogue controller: the objects events refer to (ObjRef), and the running dialogue
public final class AudioController {
    public static Vector objects = new Vector();

    // the stage's objects by id, 0 being the player
    public static void prepare() {
        objects.removeAllElements();
        for (GameObject go; (go = GameObject.getObjectById(objects.size())) != null; ) {
            objects.addElement(go);
        }
    }

    public static void release() {
        objects.removeAllElements();
        stop();
    }

    // a dialogue line is running: it holds the stage end, and speakers talk meanwhile
    public static boolean isBusy() {
        return OverlayRenderer.isBusy();
    }

    public static boolean isPlaying() {
        return OverlayRenderer.isBusy();
    }

    public static boolean isEnabled() {
        return OverlayRenderer.isBusy();
    }

    public static void stop() {
        OverlayRenderer.reset();
    }

    // the left soft key skips the running dialogue
    public static boolean shouldSkipTrack() {
        return OverlayRenderer.isBusy() && KeyState.isJustPressed(0x20000);
    }

    public static void skipTrack() {
        stop();
    }
}
