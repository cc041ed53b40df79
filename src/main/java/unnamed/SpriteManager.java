/*
 * Keeps one shared list of GameObject instances that are updated and painted each frame, and
 * spawns new ones according to mode. update first advances every object, killing and dropping any
 * marked removed. It then counts down spawnTimer and spawns for the current mode at positions
 * offset by the StageManager camera. render paints the list in insertion order, and clear empties
 * it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteManager implements Game {
	
	public static byte mode;
	private static Vector objects = new Vector();

	private static int spawnTimer;
	/**
	 * Mode 2 uses 4 by 2 cells of 60 by 160 pixels; mode 3 uses 5 by 3 cells of 48 by 106 pixels
	 * (320 / 3 truncated).
	 */
	private static int gridCols = 4;
	private static int gridRows = 2;
	private static int cellWidth;
	private static int cellHeight;
	private static int spawnCols;
	private static int spawnRows;
	private static int spawnCellWidth;
	private static int spawnCellHeight;
	
	static {
		cellWidth = 240 / gridCols;
		cellHeight = 320 / gridRows;
		spawnCols = 5;
		spawnRows = 3;
		spawnCellWidth = 240 / spawnCols;
		spawnCellHeight = 320 / spawnRows;
	}
	
	public static void setMode(byte mode) {
		SpriteManager.mode = mode;
	}

	public static void update() {
		Camera camera;
		for (int i = 0; i < objects.size(); i++) {
			GameObject object;
			(object = (GameObject) objects.elementAt(i)).updateLogic();
			if (object.removed) {
				object.kill();
				objects.removeElementAt(i);
				// Steps back so the element shifted into this index is not skipped.
				i--;
			}
		}
		// The timer counts down in every mode but is read only by mode 1.
		if (spawnTimer > 0) spawnTimer--;
		camera = StageManager.getCamera();
		switch (mode) {
		case 1:
			if (spawnTimer == 0) {
				objects.addElement(new Cloud());
				// The next cloud comes after 20 to 39 ticks.
				spawnTimer = 20 + random.nextInt(20);
			}
			break;
		case 2:
			for (int x = 0; x < gridCols; x++) {
	    		for (int y = 0; y < gridRows; y++) {
	    			// Spawns one Bullet per cell on every tick, at a random point in the cell plus
	    			// the camera offset, shifted left by 6 (times 64). For example, column 2 gives
	    			// x 120 to 179 plus camera.x.
	    			objects.addElement(new Bullet((x * cellWidth + random.nextInt(cellWidth) + camera.x) << 6,
	    				(y * cellHeight + random.nextInt(cellHeight) + camera.y) << 6));
	    		}
	    	}
			break;
		case 3:
			for (int x = 0; x < spawnCols; x++) {
	    		for (int y = 0; y < spawnRows; y++) {
	    			// On every tick, each of the 15 cells gets a Bullet one time in four and an
	    			// Enemy otherwise.
	    			if (random.nextInt(4) == 0) objects.addElement(new Bullet((x * spawnCellWidth + random.nextInt(spawnCellWidth) + camera.x) << 6,
	    				(y * spawnCellHeight + random.nextInt(spawnCellHeight) + camera.y) << 6));
	    				else objects.addElement(new Enemy((x * spawnCellWidth + random.nextInt(spawnCellWidth) + camera.x) << 6,
	    					(y * spawnCellHeight + random.nextInt(spawnCellHeight) + camera.y) << 6));
	    		}
	    	}
		}
	}
	
	public static void render(Graphics g) {
		for (int i = 0; i < objects.size(); i++) {
			GameObject object;
			(object = (GameObject) objects.elementAt(i)).paintSelf(g);
		}
	}
	
	public static void clear() {
		objects.removeAllElements();
	}
}
