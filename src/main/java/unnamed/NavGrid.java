package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * navigational grid.
 * 
 * 
 */
public final class NavGrid implements Game {
	
	/**
	 * links.
	 * */
	public static short[][] links;
	
	/**
	 * locations.
	 * */
	public static Camera[] nodes;

	/**
	 * arrow resources.
	 * */
	private static Sprite arrowRes = null;

	/**
	 * arrow animation.
	 * */
	private static Viewport arrowFront = null, arrowBack = null;

	/**
	 * arrow target coordinate.
	 * */
	private static int targetX, targetY, anchorX, anchorY;

	/**
	 * active grid side.
	 * */
	private static int side = 0;
	
	/**
	 * whether the post grid should be shown.
	 */
	public static boolean active = false;
	
	/**
	 * choice indexes.
	 */
	private static byte[] choiceBytes = new byte[2];
	
	/**
	 * loads bits
	 * @param resPath navigational grid data resource
	 */
	public static void load(String resPath) {
		// An absolute resPath is needed: it resolves from the classpath root through String's
		// class.
		InputStream is = "".getClass().getResourceAsStream(resPath);
		DataInputStream dis = new DataInputStream(is);

		try {
			short nodLen = dis.readShort();

			nodes = new Camera[nodLen];

			for (int i = 0; i < nodLen; i++) {
				byte x = dis.readByte();
				byte y = dis.readByte();
				
				// Grid cells are 24 px and the node sits at the cell centre, e.g. cell (3, 1)
				// gives (84, 36). The bytes are signed, so cells run -128..127.
				nodes[i] = new Camera(x * 24 + 12, y * 24 + 12);
			}

			short linkArrLen = dis.readShort();

			links = new short[linkArrLen][];
			
			for (int i = 0; i < linkArrLen; i++) {
				// The per-link count is stored as an unsigned byte, so -1 becomes 255 and a link
				// holds 0..255 node indices.
				int linkLen = dis.readByte();
				if (linkLen < 0)
					linkLen += 0x100;
				links[i] = new short[linkLen];
				
				for (int j = 0; j < linkLen; j++) {
					links[i][j] = dis.readShort();
				}
			}
		} catch (Exception e) {
		} finally {

			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// The arrow sprite is built once and kept across load and unload calls; only the grid data
		// is reloaded.
		if (arrowRes == null) {
			arrowRes = new Sprite("/a/arrow");
			arrowFront = arrowRes.newHandleAt(0, true, 0);
			arrowBack = arrowRes.newHandleAt(0, true, 0);
		}
		
	}

	/**
	 * release memory.
	 * 
	 */
	public static void unload() {
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = null;
			}
			nodes = null;
		}
		if (links != null) {
			for (int i = 0; i < links.length; i++) {
				links[i] = null;
			}
			links = null;
		}
		
		// The grid is hidden after unload, so draw and takeChoice do nothing until start is called
		// again.
		active = false;
	}

	/**
	 * gets a node.
	 * 
	 * @param i node link index
	 * @param j node index in node link
	 * 
	 * @return node object
	 */
	public static Camera getNode(int i, int j) {
		short aNode;
		// linkAt returns -1 when either index is out of range.
		if ((aNode = linkAt(i, j)) == -1)
			return null;
		return nodes[aNode];
	}

	/**
	 * gets an Node in a link by its index.
	 * 
	 * @param index index of path
	 * 
	 * @return a node in path
	 */
	private static Camera getNodeAt(int index) {
		if (index < 0 || index >= links.length) {
			return null;
		}

		short aNode;
		// An empty link asks for index -1, which linkAt rejects, so this returns null.
		if ((aNode = linkAt(index, countLinks(index) - 1)) == -1) {  // lay phan tu cuoi cung
			return null;
		}

		return nodes[aNode];
	}

	/**
	 * gets number of paths in target node.
	 * 
	 * @param i index of link
	 * 
	 * @return number of branches at that path
	 */
	public static int countLinks(int i) {
		if (i < 0 || i >= links.length) {
			return 0;
		}
		
		return links[i].length;
	}

	/**
	 * draw the thing, with game controller.
	 *
	 * @param g graphics
	 */
	public static void draw(Graphics g) {
		if (!active) return;
		
		drawCursor(g);
	}
	
	/**
	 * draw the cursor.
	 * 
	 * @param g graphics
	 */
	private static void drawCursor(Graphics g) {
		Camera cam = StageManager.getCamera();
		
		// Side 0 draws the back arrow under the front one. Side 1 draws it on top.
		if (side == 0 ) arrowBack.draw(g, targetX - cam.x, targetY - cam.y);
		
		arrowFront.draw(g, targetX - cam.x, targetY - cam.y);
		
		if (side == 1 ) arrowBack.draw(g, targetX - cam.x, targetY - cam.y);
	}

	/**
	 * start the game actively, validate arrow middle ground position.
	 */
	public static void start(int newAnchorX, int newAnchorY, int linkIndex, byte choice1, byte choice2) {
		anchorX = newAnchorX;
		anchorY = newAnchorY;
		side = 0;
		// side was just reset to 0, so the front arrow gets anchorX + 8 and the back arrow gets
		// anchorY. For example, anchors (2, 5) give actions 10 and 5. After toggle they give 2 and
		// 13.
		arrowFront.setAction(anchorX + ((side==0)? 8 : 0));
		arrowBack.setAction(anchorY + ((side==1)? 8 : 0));

		Camera aNode;
		// If the link has no node, the target keeps the position from the previous start.
		if ((aNode = getNodeAt(linkIndex)) != null) {
			targetX = aNode.x;
			targetY = aNode.y;
		}
		
		active = true;
		choiceBytes[0] = choice1;
		choiceBytes[1] = choice2;
	}
	
	/**
	 * toggle selected choice.
	 * 
	 */
	public static void toggle() {
		if (!active) return;
		
		// side alternates between 0 and 1 and picks the entry in choiceBytes.
		side ++; side %= 2;
		
		arrowFront.setAction(anchorX + ((side==0)? 8 : 0));
		arrowBack.setAction(anchorY + ((side==1)? 8 : 0));
	}

	/**
	 * gets choice.
	 * 
	 * @return choice
	 */
	public static byte takeChoice() {
		// The choice is taken once. Later calls return -1 until the next start.
		if (active) {
			active = false;
			return choiceBytes[side];
		}
		return -1;
	}
	
	/**
	 * gets a node index specified by link and path indices.
	 * 
	 * @param i link array index
	 * @param j index of path in link array
	 * 
	 * @return node index, or -1 when out of range
	 */
	private static short linkAt(int i, int j) {
		if (i < 0 || i >= links.length) {
			return -1;
		}
		if (j < 0 || j >= links[i].length) {
			return -1;
		}
		
		return links[i][j];
	}
}
