/*
 * A custom item drawn as a 30-pixel bar holding its text, grey while focused and white otherwise.
 * Pressing it, or FIRE, ends the static midlet when one is set and then clears it. The class also
 * holds the {link ...} markers that MainScreen.buildContent parses.
 */
package cn.renrotro.j2me.code;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class LinkItem extends CustomItem {
	private String text;
	private int x;
	private int y;
	private int minWidth;
	private int minHeight;
	private boolean focused;

	private static MIDlet midlet = null;
	public static String LINK_START = "{link ";
	public static String LINK_END = "{/link}";
	public static String LINK_SRC_PREFIX = "{link src:";
	/**
	 * Gives "{link src:{0}}"; replacing {0} with abc yields {link src:abc}.
	 */
	public static String LINK_SRC_FORMAT = LINK_SRC_PREFIX + "{0}}";
	private String url;

	public LinkItem(String label) {
		super(label);
	}

	/**
	 * Gaining focus switches on the highlight; returning false tells the form the item does no
	 * internal traversal.
	 */
	protected boolean traverse(int dir, int viewportWidth, int viewportHeight,
			int[] visRect_inout) {
		focused = true;
		repaint();
		return false;
	}

	protected void traverseOut() {
		focused = false;
		super.traverseOut();
	}

	protected void pointerPressed(int x, int y) {
		if (midlet != null) {
			// The reference is cleared after notifyDestroyed so that a repeated press does nothing
			// more.
			midlet.notifyDestroyed();
			midlet = null;
		}
		repaint();
	}

	protected int getMinContentHeight() {
		return minHeight;
	}

	protected int getMinContentWidth() {
		return minWidth;
	}

	protected int getPrefContentHeight(int height) {
		return 30;
	}

	protected int getPrefContentWidth(int width) {
		return 200;
	}

	protected void paint(Graphics g, int w, int h) {
		drawLink(g, this.text, this.x, this.y, w, h);
	}

	private void drawLink(Graphics g, String txtValue, int x, int y, int w,
			int h) {
		if (this.focused) {
			g.setColor(0xccc);
		} else {
			g.setColor(0xffffff);
		}
		g.fillRect(x, y, w - 1, 30);
		// Arguments are FACE_SYSTEM, STYLE_UNDERLINED and SIZE_MEDIUM.
		g.setFont(Font.getFont(0, 4, 0));
		g.setColor(0, 0, 0);
		// The text baseline anchor is placed at (h-10)/2, so a height of 30 gives y 10.
		g.drawString(txtValue, 2, (h - 10) / 2, 0);
	}

	protected void keyPressed(int keyCode) {
		int key = getGameAction(keyCode);
		if (key == Canvas.FIRE && midlet != null) {
			midlet.notifyDestroyed();
			midlet = null;
		}
	}
}
