package helpers;

import static org.junit.Assert.*;

import harness.Phone;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** Draw's text wrapping, the bitmap font, Viewport playback, KeyState masks and SoundPlayer steps. */
public class HelpersTest {
	static Phone p;
	static Object font;

	@BeforeClass
	public static void start() {
		p = Phone.start();
		p.waitFor("menu fonts", 15000, () -> ((Object[]) p.get("unnamed.MenuScreen", "fonts"))[3] != null);
		font = ((Object[]) p.get("unnamed.MenuScreen", "fonts"))[1];
	}

	static Object call(Object target, String name, Object... args) {
		return target instanceof String ? p.call((String) target, name, args) : Phone.call(target, name, args);
	}

	static String[] wrap(String s, int w) {
		return (String[]) call("unnamed.Draw", "wrapText", s, w, font);
	}

	static int width(String s) {
		return (Integer) call(font, "measureWidth", s);
	}

	@Test
	public void wrapsAtWidthAndBreaksAtBar() {
		assertArrayEquals(new String[] {"Điều khiển", "Phím 5: quay lại.", "", "x"}, wrap("Điều khiển|Phím 5: quay lại.||x", 1000));
		assertArrayEquals("leading <L> tag stripped", new String[] {"Giá: $2000", "Súng lục"}, wrap("<L>Giá: $2000|Súng lục", 1000));
		assertArrayEquals("a word wider than the line gets a line of its own",
				new String[] {"a", "Siêuđặcbiệtdàiquá", "b"}, wrap("a Siêuđặcbiệtdàiquá b", 40));
		String text = "Súng tự bắn vào quái vật nằm trong vùng ngắm. Hãy xoay hướng ngắm về phía kẻ địch trước khi chúng lại gần.";
		String[] lines = wrap(text, 100);
		assertTrue(lines.length > 3);
		assertEquals("no word lost or reordered", text, String.join(" ", lines));
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], width(lines[i]) <= 100);
			if (i + 1 < lines.length) assertTrue("line filled greedily: " + lines[i], width(lines[i] + " " + lines[i + 1].split(" ")[0]) > 100);
		}
	}

	@Test
	public void fontMeasuresAndDrawsVietnamese() throws Exception {
		String vi = "Tiếng Việt: Đường ưu ái, Ỹ $5|";
		int w = width(vi), sum = 0;
		for (char c : vi.toCharArray()) {
			assertTrue("glyph for " + c, width("" + c) > 0);
			sum += width("" + c);
		}
		assertEquals(sum, w);
		assertEquals("a character outside the charset adds nothing", w, width("中" + vi + "\u0001"));
		int[] plain = render(vi, 10, 20), mixed = render("中" + vi + "\u0001", 10, 20);
		int left = 240, right = -1;
		for (int i = 0; i < plain.length; i++) {
			if (plain[i] != 0xFF808080) {
				left = Math.min(left, i % 240);
				right = Math.max(right, i % 240);
			}
		}
		assertTrue("drawn from x=10 over the measured width: " + left + ".." + right, left >= 8 && left < 20 && right > 10 + w * 3 / 4 && right < 14 + w);
		assertArrayEquals("the rest of a string with an unknown character is still drawn", plain, mixed);
		assertArrayEquals("HCENTER shifts by half the width", plain, render(vi, 10 + (w >> 1), 17));
		assertFalse(p.out().contains("ERROR string"));
		// every character the game's text lists draw (after wrapping) is in the font
		String charset = (String) Phone.get(font, "charset");
		for (String res : new String[] {"/allWords", "/help", "/tips", "/story", "/staffString"}) {
			String[] entries = (String[]) call("unnamed.Draw", "loadStrings", res);
			assertTrue(res, entries.length > 0);
			if (res.equals("/allWords")) assertTrue("51..199 words", entries.length >= 51 && entries.length < 200);
			for (String e : entries)
				for (String line : wrap(e, 10000))
					for (char c : line.toCharArray()) assertTrue(res + ": " + c + " in " + line, charset.indexOf(c) >= 0);
		}
		// the atlas recoloured through one PaletteSprite twice: the second palette shows too
		Object sprite = call("unnamed.PaletteSprite", "create", ((byte[]) p.get("unnamed.BitmapFont", "readBuffer")).clone());
		for (int rgb : new int[] {0xFF0000, 0x0000FF}) {
			int[] colors = new int[(Integer) Phone.get(sprite, "colorCount")];
			java.util.Arrays.fill(colors, rgb);
			call(sprite, "setPalette", p.type("unnamed.Palette").getConstructor(int[].class).newInstance((Object) colors));
			Image img = (Image) call(sprite, "getImage");
			int[] px = new int[img.getWidth() * img.getHeight()];
			img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
			assertTrue(java.util.Arrays.stream(px).anyMatch(c -> c == (0xFF000000 | rgb)));
		}
	}

	static int[] render(String s, int x, int anchor) {
		Image img = Image.createImage(240, 40);
		Graphics g = img.getGraphics();
		g.setColor(0x808080);
		g.fillRect(0, 0, 240, 40);
		call(font, "drawString", g, s, x, 5, anchor);
		int[] px = new int[240 * 40];
		img.getRGB(px, 0, 240, 0, 0, 240, 40);
		return px;
	}

	@Test
	public void viewportLoopsHoldsAndFinishes() throws Exception {
		Object sprite = p.type("unnamed.Sprite").getConstructor(String.class).newInstance("/a/bomb");
		byte[][] frames = (byte[][]) call(sprite, "getFrames", 1);
		int ticks = 0;
		for (byte[] f : frames) ticks += f[1];
		assertTrue("bomb animation 1 has several frames", frames.length > 1);
		Graphics g = Image.createImage(240, 320).getGraphics();
		Object once = call(sprite, "newHandleAt", 1, false, 0), loop = call(sprite, "newHandleAt", 1, true, 0);
		for (int i = 0; i < ticks - 1; i++) {
			call(once, "draw", g, 50, 50);
			call(loop, "draw", g, 50, 50);
		}
		assertEquals(true, Phone.get(once, "started"));
		assertEquals(false, Phone.get(once, "finished"));
		assertEquals(frames.length - 1, Phone.get(once, "frame"));
		for (int i = 0; i < 4; i++) call(once, "draw", g, 50, 50);
		assertEquals("one-shot holds its last frame", frames.length - 1, Phone.get(once, "frame"));
		assertEquals(true, Phone.get(once, "finished"));
		call(once, "drawWithLoop", g, 1, 50, 50, false, 2);
		assertEquals("same animation: no restart", true, Phone.get(once, "finished"));
		call(once, "restart");
		assertEquals(0, Phone.get(once, "frame"));
		assertEquals(false, Phone.get(once, "finished"));
		assertEquals(false, Phone.get(once, "started"));
		call(loop, "draw", g, 50, 50);
		assertEquals("loop goes back to frame 0", 0, Phone.get(loop, "frame"));
		assertEquals(false, Phone.get(loop, "finished"));
		call(loop, "setAction", (Integer) call(sprite, "getAnimationCount"));
		assertEquals("out-of-range animation falls back to 0", 0, Phone.get(loop, "action"));
	}

	Object screen() {
		return p.get("unnamed.MenuScreen", "current");
	}

	Object player() {
		return p.get("unnamed.MenuScreen", "player");
	}

	int selected() {
		return (Integer) Phone.get(screen(), "selected");
	}

	void expect(String what, int want, String field, int key) {
		p.press(key);
		Object o = field.equals("selected") ? selected() : Phone.get(player(), field);
		assertEquals(what, want, o);
	}

	// holds LEFT for a second, watching the field: it must change once
	void heldOnce(String what, int want, String field) {
		Thread t = new Thread(() -> p.hold(Phone.LEFT, 1000));
		t.start();
		int changes = 0;
		for (Object last = Phone.get(player(), field), now; t.isAlive(); last = now, Phone.sleep(5))
			if (!(now = Phone.get(player(), field)).equals(last)) changes++;
		assertEquals(what, 1, changes);
		assertEquals(what, want, Phone.get(player(), field));
	}

	@Test
	public void keypadAndArrowsDriveMenusAndSoundSteps() {
		p.waitFor("sound question", 10000, () -> (Integer) p.get("unnamed.SplashScreen", "state") == 2);
		p.press(Phone.SOFT_LEFT);
		p.waitFor("title menu", 15000, () -> (Byte) Phone.get(screen(), "state") == 1 && (Boolean) p.get("unnamed.MenuScreen", "itemsReady"));
		assertEquals(0, selected());
		expect("'2' is UP (wraps to the last row)", 3, "selected", '2');
		// the first sound opens MIDI (seconds in MicroEmulator), and keys pressed meanwhile are lost
		p.waitFor("first sound", 10000, () -> ((java.util.Hashtable) Phone.get(player(), "players")).size() > 0);
		Phone.sleep(200);
		expect("UP", 2, "selected", Phone.UP);
		expect("'8' is DOWN", 3, "selected", '8');
		p.press(Phone.UP);
		p.press(Phone.UP);
		p.press('5');
		assertEquals("'5' is FIRE: options", (byte) 3, Phone.get(screen(), "state"));
		p.press(Phone.SOFT_RIGHT);
		assertEquals((byte) 1, Phone.get(screen(), "state"));
		p.waitFor("menu rows in place", 5000, () -> (Boolean) p.get("unnamed.MenuScreen", "itemsReady"));
		p.press(Phone.FIRE);
		assertEquals("select is FIRE: options", (byte) 3, Phone.get(screen(), "state"));
		assertEquals(4, Phone.get(player(), "volume"));
		expect("volume stays at 4", 4, "volume", Phone.RIGHT);
		expect("LEFT steps down", 3, "volume", Phone.LEFT);
		heldOnce("held LEFT steps once", 2, "volume");
		expect("'4' is LEFT", 1, "volume", '4');
		expect("FIRE does not step", 1, "volume", Phone.FIRE);
		p.press(Phone.LEFT);
		expect("volume stays at 0", 0, "volume", Phone.LEFT);
		expect("'6' is RIGHT", 1, "volume", '6');
		expect("DOWN goes to the vibrate row", 1, "selected", Phone.DOWN);
		expect("vibrate row leaves volume", 1, "volume", Phone.RIGHT);
		assertEquals("RIGHT toggles vibrate", 0, Phone.get(player(), "vibrate"));
		heldOnce("held LEFT toggles once", 1, "vibrate");
		expect("FIRE does not toggle", 1, "vibrate", Phone.FIRE);
	}
}
