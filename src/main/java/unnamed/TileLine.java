package unnamed;

// the line a*x + b*y + c = 0
public final class TileLine {
    private int a, b, c;

    public TileLine() {
    }

    // the line through (x1,y1) and (x2,y2)
    public TileLine(int x1, int y1, int x2, int y2) {
        set(y2 - y1, x1 - x2, (x2 - x1) * y1 - (y2 - y1) * x1);
    }

    public final void set(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public final boolean hasLength() {
        return a != 0 || b != 0;
    }

    public final boolean isHorizontal() {
        return a == 0;
    }

    public final boolean isVertical() {
        return b == 0;
    }

    public final int yAt(int x) {
        return -(a * x + c) / b;
    }

    public final int xAt(int y) {
        return -(b * y + c) / a;
    }

    // y grows upwards: above is a*x + b*y + c < 0 for the lines set with b < 0
    public final boolean above(int x, int y) {
        return a * x + b * y + c < 0;
    }

    public final boolean below(int x, int y) {
        return a * x + b * y + c > 0;
    }

    // for the vertical lines set as (1, 0, 0)
    public final boolean leftOf(int x, int y) {
        return above(x, y);
    }

    public final boolean rightOf(int x, int y) {
        return below(x, y);
    }
}
