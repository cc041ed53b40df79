package unnamed;

public final class Angles {
	// a: screen angle (clockwise, as placeOnCircle takes it); aim: aim angle (counter-clockwise, as Player.aimStart)
	public static boolean isAligned(int a, int aim) {
		// Adding 720 keeps the value non-negative for angles under 360. Example: a=30, aim=320
		// gives 370 % 360 = 10, so they are aligned.
		int d = Math.abs(720 - a - aim) % 360;
		return d <= 45 || d >= 315;
	}
}
