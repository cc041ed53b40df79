package unnamed;

// a blast for one frame: hits every object but its source within 40 px of (x, y), world units
public final class Trigger {
    private final int damage, x, y;
    private final GameObject source;

    public Trigger(int damage, int x, int y, GameObject source) {
        this.damage = damage;
        this.x = x;
        this.y = y;
        this.source = source;
    }

    public final void check(GameObject go) {
        if (go != source && !go.removed && Math.abs(go.x - x) < 2560 && Math.abs(go.y - y) < 2560) {
            go.hit(damage, source);
        }
    }
}
