package unnamed;

public final class MathUtil {
	// angle of (dx,dy) in degrees 0..359, as Draw.cos/Draw.sin measure it (CLDC has no Math.atan2)
	public static int atan2(int dy, int dx) {
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		double z = (double) Math.min(ax, ay) / Math.max(ax, ay);
		// atan(z) for 0 <= z <= 1, error below 0.25 degree
		int a = (int) (z * (45 + 15.64 * (1 - z)) + 0.5);
		if (ay > ax) {
			a = 90 - a;
		}
		if (dx < 0) {
			a = 180 - a;
		}
		if (dy < 0) {
			a = 360 - a;
		}
		return a % 360;
	}
}
