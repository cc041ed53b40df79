package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// static drawing and text helper; the logical screen is 240x320, so scale is the identity
public final class Draw {
	public static boolean canScrollUp;
	public static boolean canScrollDown;
	private static int scroll;
	// MIDP transform for Sprite flag bits (0x1000 rot90, 0x2000 mirror X, 0x4000 mirror Y) >> 12
	private static final int[] TRANSFORMS = { 0, 6, 2, 7, 1, 4, 3, 5 };

	public static int scale(int v) {
		return v;
	}

	public static int scaled(int v) {
		return v;
	}

	// eases toward the target by max(|d| >> shift, minStep), never past it
	public static int approach(int cur, int target, int minStep, int shift) {
		int d = Math.abs(target - cur);
		int step = Math.max(d >> shift, minStep);
		return d <= step ? target : cur < target ? cur + step : cur - step;
	}

	// x100, rounded; degrees
	public static int sin(int deg) {
		return (int) Math.floor(Math.sin(Math.toRadians(deg % 360)) * 100 + 0.5);
	}

	public static int cos(int deg) {
		return (int) Math.floor(Math.cos(Math.toRadians(deg % 360)) * 100 + 0.5);
	}

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	public static void drawScaledRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	public static void drawRegion(Graphics g, int x, int y, Image img, int sx, int sy, int w, int h, short flags) {
		g.drawRegion(img, sx, sy, w, h, TRANSFORMS[flags >> 12 & 7], x, y, 20);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public static void drawRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public static void drawText(Graphics g, String s, int x, int y, int anchor, BitmapFont font) {
		font.drawString(g, s, x, y, anchor);
	}

	// the bitmap font's palette is baked in: the colour is not applied
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int rgb, BitmapFont font) {
		font.drawString(g, s, x, y, anchor);
	}

	// fill and outline are the font's palette colours
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int fill, int outline, BitmapFont font) {
		font.drawString(g, s, x, y, anchor);
	}

	public static int boxWidthFor(int textWidth) {
		return textWidth + 20;
	}

	// strips a leading <X> tag
	public static String extractTitle(String s) {
		return s.startsWith("<") && s.indexOf('>') == 2 ? s.substring(3) : s;
	}

	// word-wraps to width px; '|' is a hard line break
	public static String[] wrapText(String text, int width, BitmapFont font) {
		Vector lines = new Vector();
		for (int i = 0, j; i <= text.length(); i = j + 1) {
			if ((j = text.indexOf('|', i)) < 0) {
				j = text.length();
			}
			String p = extractTitle(text.substring(i, j));
			String line = "";
			for (int k = 0, m; k < p.length(); k = m + 1) {
				if ((m = p.indexOf(' ', k)) < 0) {
					m = p.length();
				}
				String word = p.substring(k, m);
				String s = line.length() == 0 ? word : new StringBuffer(line).append(' ').append(word).toString();
				if (line.length() > 0 && font.measureWidth(s) > width) {
					lines.addElement(line);
					s = word;
				}
				line = s;
			}
			lines.addElement(line);
		}
		String[] r = new String[lines.size()];
		lines.copyInto(r);
		return r;
	}

	// UTF-8 text resource, one entry per line
	public static String[] loadStrings(String path) {
		Vector v = new Vector();
		try {
			InputStream in = "".getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			in.close();
			String s = new String(out.toByteArray(), "UTF-8");
			for (int i = 0, j; i < s.length(); i = j + 1) {
				if ((j = s.indexOf('\n', i)) < 0) {
					j = s.length();
				}
				v.addElement(s.substring(i, j));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	public static void resetScroll() {
		scroll = 0;
	}

	// one line per call while held, within canScrollUp/canScrollDown
	public static void panView(boolean down, boolean up) {
		if (down && canScrollDown) {
			scroll++;
		} else if (up && canScrollUp) {
			scroll--;
		}
	}

	public static void drawLines(Graphics g, String[] lines, int x, int y, int w, int h, BitmapFont font) {
		drawLines(g, lines, x, y, w, h, 0, font);
	}

	// lines from first + scroll offset, fontHeight apart, as many as fit in h
	public static void drawLines(Graphics g, String[] lines, int x, int y, int w, int h, int first, BitmapFont font) {
		int rows = h / UiMetrics.fontHeight;
		first += scroll;
		for (int i = 0; i < rows && first + i < lines.length; i++) {
			font.drawString(g, lines[first + i], x, y + i * UiMetrics.fontHeight, 20);
		}
		canScrollUp = scroll > 0;
		canScrollDown = first + rows < lines.length;
	}
}
