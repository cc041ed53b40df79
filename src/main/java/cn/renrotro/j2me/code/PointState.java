/*
 * A RecordState whose check passes once the stored points reach POINT.CUTPOINT, deducting that
 * amount and saving; for example, 12 points with a cut of 5 leaves 7.
 */
package cn.renrotro.j2me.code;

public class PointState extends RecordState{
	private int cutPoint;

	public PointState() {
		cutPoint = Integer.parseInt(ResourceManager.getProperty("POINT.CUTPOINT"));
	}

	public int getCutPoint() {
		return cutPoint;
	}

	public boolean check() {
		if (getStartPoint() >= getCutPoint()) {
			cut();
			return true;
		}
		return false;
	}

	private void cut() {
		System.out.println("before cut"+getStartPoint());
		setStartPoint(getStartPoint()-getCutPoint());
		save();
		System.out.println("cut end"+getStartPoint());
	}
}
