/*
 * Iterate by calling begin() and then next() until it returns null. On the way, next kills and
 * drops objects that are removed and outside the map. setBounds must therefore be called first, or
 * with width and height at 0 every removed object counts as off the map.
 */
package unnamed;

import java.util.Vector;

// the stage's objects in load order; removed objects that left the map are dropped
public final class ObjectQueue {
    private static Vector queue = new Vector();
    private static int index, width, height;

    // map size in tiles
    public static void setBounds(int w, int h) {
        // Converts tiles to 1/64 px units (24 px per tile, shifted left by 6); 10 tiles is 240 px,
        // which is 15360.
        width = w * 24 << 6;
        height = h * 24 << 6;
    }

    public static void clear() {
        queue.removeAllElements();
    }

    public static void add(GameObject go) {
        queue.addElement(go);
    }

    public static void begin() {
        index = 0;
    }

    public static GameObject next() {
        while (index < queue.size()) {
            GameObject go = (GameObject) queue.elementAt(index);
            // A removed object still on the map is kept and returned like any other.
            if (go.removed && (go.x < 0 || go.x >= width || go.y < 0 || go.y >= height)) {
                go.kill();
                // index is not advanced because the next element has moved into this slot.
                queue.removeElementAt(index);
            } else {
                index++;
                return go;
            }
        }
        return null;
    }
}
