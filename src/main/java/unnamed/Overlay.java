package unnamed;

import javax.microedition.lcdui.Graphics;

// Overlay (22): the cutscene of a story stage. While it is set the player is not drawn; the stage ends
// (setPaused) once the dialogue has been quiet for 30 frames, or when the player dies
public final class Overlay extends GameObject {
	private static int quiet;

	public Overlay(int x, int y) {
		super(x, y);
		GameObject.overlay = this;
		quiet = 0;
	}

	public void begin() {
		if (AudioController.isBusy()) quiet = 0;
		else if (++quiet > 30) GameObject.setPaused();
	}

	public void notifyDeath(int x, int y) {
		GameObject.setPaused();
	}

	public void updateLogic() {
	}

	public void paintSelf(Graphics g) {
	}

	public static void releaseResources() {
		quiet = 0;
	}
}
