package harness;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet suite the way the phone does: MicroEmulator (Headless) loads the built JAD with its MIDlet
 * class loader, on the 240x320 device of device/hod. Keys go in through the emulator's display, and the state is
 * read back through the MIDlet's own class loader (the test's copies of the game classes are not the MIDlet's).
 * Record stores are files in a fresh home folder for each test JVM, so a second start sees the first one's saves.
 */
public final class Phone {
	/**
	 * Negative codes go to the display as they are; digit, star and pound keys use their character
	 * codes, as the tests press '2' or '8'.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static final int STAR = '*', POUND = '#';

	/**
	 * One buffer for the whole JVM, never cleared; each Phone keeps its starting offset in mark,
	 * so out() shows only what was printed since its own start.
	 */
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	private static boolean exitTrapped;
	public final MIDlet midlet;
	private final int mark;

	private Phone(MIDlet midlet, int mark) {
		this.midlet = midlet;
		this.mark = mark;
	}

	/** Starts GameEngine.MainMIDlet from the built suite. */
	public static Phone start() {
		return start("GameEngine.MainMIDlet");
	}

	/** Starts the given MIDlet class of the suite (a test subclass comes from target/test-classes). */
	public static synchronized Phone start(String midletClass) {
		trapExit();
		// The mark is taken before the old MIDlet is stopped, so whatever the old one prints while
		// ending shows up in the new one's out().
		int mark = OUT.size();
		MIDlet old = MIDletBridge.getCurrentMIDlet();
		if (old != null && MIDletBridge.getMIDletContext(old) != null) {
			// the phone ends the running MIDlet before it starts the next one; a running game through its own exit
			// (GameLoopCanvas.stop, then MainMIDlet.quit), waited for: a MIDlet that ended later would end the next one
			Object loop = old instanceof org.microemu.app.launcher.Launcher ? null : get(old, "currentScreen");
			if (loop != null) call(loop, "stop");
			// Waits up to 200 × 50 ms = 10 s for the game's own exit, and only when a game loop
			// was found.
			for (int i = 0; loop != null && i < 200 && MIDletBridge.getMIDletContext(old) != null; i++) sleep(50);
			// This is reached by the launcher, or by a game that did not end in time. Errors from
			// destroyApp are ignored so that the context is still removed.
			if (MIDletBridge.getMIDletContext(old) != null) {
				try {
					MIDletBridge.getMIDletAccess(old).destroyApp(true);
				} catch (Exception e) {
				}
				MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(old));
				sleep(300);
			}
		}
		String jad = System.getProperty("suite.jad", "target/hod-1.0.0.jad");
		// ".jad" is 4 characters, so "target/hod-1.0.0.jad" gives "target/hod-1.0.0.jar".
		String jar = jad.substring(0, jad.length() - 4) + ".jar";
		// The test classes are on the app classpath too, so a test subclass of a MIDlet is loaded
		// by the MIDlet class loader. The file record stores live under user.home.
		Headless.main(new String[] {"-d", "hod/device.xml", "--rms", "file", "--appclasspath",
				jar + java.io.File.pathSeparator + System.getProperty("suite.tests", "target/test-classes"),
				midletClass, "--propertiesjad", jad});
		Phone p = new Phone(MIDletBridge.getCurrentMIDlet(), mark);
		// If no new MIDlet became current, the start failed, and the output printed so far goes
		// into the message.
		if (p.midlet == null || p.midlet == old) throw new IllegalStateException("MIDlet did not start:\n" + p.out());
		return p;
	}

	private static void trapExit() {
		if (exitTrapped) return;
		exitTrapped = true;
		try {
			// Runs before the first start only: one fresh temporary home for the whole JVM, shared
			// by every start, so saves carry over from one start to the next.
			System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		final PrintStream real = System.out;
		// Copies every byte both to the buffer and to the real console. The lock on OUT keeps
		// MIDlet threads that print from interleaving with out().
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) { synchronized (OUT) { OUT.write(b); } real.write(b); }
			public void write(byte[] b, int o, int n) { synchronized (OUT) { OUT.write(b, o, n); } real.write(b, o, n); }
		}, true));
		// Every permission is granted. Only an exit called from emulator code is refused, so a
		// MIDlet that ends does not end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {}
			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().startsWith("org.microemu.")) throw new SecurityException("exit " + status);
				}
			}
		});
	}

	/** What the program printed since this start. */
	public String out() {
		synchronized (OUT) {
			try {
				return OUT.toString("UTF-8").substring(mark);
			} catch (java.io.UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public Displayable current() {
		DisplayAccess d = display();
		return d == null ? null : d.getCurrent();
	}

	public void press(int keyCode) {
		// Each press takes about 300 ms: a 150 ms hold, 100 ms after the release, then 50 ms more.
		hold(keyCode, 150);
		sleep(50);
	}

	/** Holds the key down for ms; a MIDlet that ends meanwhile gets no release. */
	public void hold(int keyCode, long ms) {
		display().keyPressed(keyCode);
		sleep(ms);
		// The display is fetched again because the MIDlet may have ended during the hold; in that
		// case no release is sent.
		DisplayAccess d = display();
		if (d != null) d.keyReleased(keyCode);
		sleep(100);
	}

	/** Starts the game and answers the sound question with Không (sound off keeps the headless MIDI out of the
	 * game loop): the title menu. */
	public static Phone boot() {
		Phone p = start();
		// SplashScreen state 2 is the sound question; the right soft key answers Không.
		p.waitFor("sound question", 20000, () -> ((Number) p.get("unnamed.SplashScreen", "state")).intValue() == 2);
		p.hold(SOFT_RIGHT, 220);
		p.until("TitleScreen 1", 20000);
		return p;
	}

	/** The game's current screen class and its state, as "TitleScreen 1". */
	public String at() {
		Object c = get("unnamed.MenuScreen", "current");
		return c == null ? "none" : c.getClass().getSimpleName() + " " + get(c, "state");
	}

	/** Waits until the game is at this screen and state; fails after ms. */
	public void until(String where, long ms) {
		// The description is built once, so it names the screen as it was when the wait began.
		waitFor(where + " (at " + at() + ")", ms, () -> at().equals(where));
	}

	/** Presses the keys one by one in a game menu, each once the menu's items have slid in (it ignores keys before). */
	public void menuKeys(int... codes) {
		for (int k : codes) {
			sleep(60);
			waitFor("menu items", 10000, () -> (Boolean) get("unnamed.MenuScreen", "itemsReady"));
			hold(k, 220);
		}
	}

	/** Fires the command with this label on the current screen, as the soft key under it would. */
	public void command(String label) {
		Displayable d = current();
		Vector cs = (Vector) call(d, "getCommands");
		for (int i = 0; i < cs.size(); i++) {
			Object c = cs.elementAt(i);
			if (c instanceof Command && label.equals(((Command) c).getLabel())) {
				display().commandAction((Command) c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the condition holds; fails after ms. */
	public void waitFor(String what, long ms, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			// The timeout is checked only after a failed test, so the condition is always tried at
			// least once, even with ms 0. The message ends with the last 3000 characters of
			// output.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "\n" + tail());
			sleep(50);
		}
	}

	public void waitForOut(String text, long ms) {
		waitFor("output '" + text + "'", ms, () -> out().contains(text));
	}

	private String tail() {
		String o = out();
		return o.length() > 3000 ? o.substring(o.length() - 3000) : o;
	}

	/** The MIDlet's own copy of a suite class. */
	public Class<?> type(String name) {
		try {
			// Loaded with the MIDlet's loader, so statics read here are the running game's, not
			// the test's copies.
			return Class.forName(name, true, midlet.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A field (static when target is a class name) read through the MIDlet's class loader. */
	public Object get(String className, String field) {
		return read(type(className), null, field);
	}

	public static Object get(Object target, String field) {
		return read(target.getClass(), target, field);
	}

	public void set(String className, String field, Object value) {
		try {
			find(type(className), field).set(null, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object target, String field, Object value) {
		try {
			find(target.getClass(), field).set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object read(Class<?> c, Object target, String field) {
		try {
			return find(c, field).get(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field find(Class<?> c, String name) {
		// Walks the superclasses, so inherited private fields are found; when names repeat, the
		// nearest declaration wins.
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException("no field " + name + " in " + c);
	}

	/** Calls a static method of a suite class (or an instance method when target is not a String). */
	public Object call(String className, String method, Object... args) {
		return invoke(type(className), null, method, args);
	}

	public static Object call(Object target, String method, Object... args) {
		return invoke(target.getClass(), target, method, args);
	}

	private static Object invoke(Class<?> c, Object target, String name, Object[] args) {
		// The first method with a matching name and argument count wins; overloads with the same
		// count are not told apart.
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			for (Method m : k.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					// A method handle, not Method.invoke: after 15 calls the JDK would generate an accessor class
					// that the MIDlet class loader cannot load
					try {
						java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(m);
						if (target != null) h = h.bindTo(target);
						return h.invokeWithArguments(args);
					} catch (RuntimeException | Error e) {
						throw e;
					} catch (Throwable e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException("no method " + name + "/" + args.length + " in " + c);
	}

	/** The records of a store, by id (index 0 unused); null when the store does not exist. */
	public byte[][] records(String store) {
		// RecordStore finds stores through the thread's MIDlet context, so the context is set to
		// this MIDlet's before opening.
		MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(midlet));
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			try {
				// Sized by the next id so that ids index the array directly; deleted ids stay
				// null.
				byte[][] r = new byte[rs.getNextRecordID()][];
				for (int id = 1; id < r.length; id++) {
					try {
						r[id] = rs.getRecord(id);
					} catch (Exception gone) {
					}
				}
				return r;
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			// Any failure gives null, including a store that does not exist, since openRecordStore
			// is called with create false.
			return null;
		}
	}

	/** The current screen as the phone would paint it now: 240x320 ARGB pixels. */
	public int[] screen() {
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
		display().paint(img.getGraphics());
		int[] px = new int[240 * 320];
		img.getRGB(px, 0, 240, 0, 0, 240, 320);
		return px;
	}

	/** Writes the current screen to a PNG file, to look at. */
	public void saveScreen(String path) throws java.io.IOException {
		// TYPE_INT_RGB drops the alpha channel of the ARGB pixels.
		java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
		b.setRGB(0, 0, 240, 320, screen(), 0, 240);
		javax.imageio.ImageIO.write(b, "png", new java.io.File(path));
	}

	/** Whether the MIDlet has ended (notifyDestroyed was called). */
	public boolean destroyed() {
		// The MIDlet counts as ended once its context is gone or another MIDlet has become
		// current.
		return MIDletBridge.getMIDletContext(midlet) == null || MIDletBridge.getCurrentMIDlet() != midlet;
	}
}
