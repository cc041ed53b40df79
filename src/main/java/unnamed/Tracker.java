package unnamed;

import java.util.Vector;

// keeps the list of removed objects to those still near the player (x, y in world units)
public final class Tracker {
    public static void update(int x, int y, Vector removed) {
        for (int i = removed.size() - 1; i >= 0; i--) {
            GameObject go = (GameObject) removed.elementAt(i);
            if (Math.abs(go.x - x) >> 6 > 240 || Math.abs(go.y - y) >> 6 > 320) {
                removed.removeElementAt(i);
            }
        }
    }
}
