package wrapper;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

/** What the wrapper tests share: the texts of resources.properties and the ways to the wrapper's state. */
final class Wrap {
	static final String TITLE = "Đăng ký trò chơi", BUY = "Mua (RM 8 / Game)", EXIT = "Thoát", PKG = "cn.renrotro.j2me.code.";

	/** The RegScreen whose trial is running. */
	static Object screen(Phone p) {
		return Phone.get(p.get(PKG + "Lifecycle", "current"), "screen");
	}

	static boolean started(Object screen) {
		// Unboxing the result throws if the call returns null.
		return (Boolean) Phone.call(screen, "isStarted");
	}

	static void game(Phone p) {
		p.waitFor("game", 20000, () -> p.current() instanceof Canvas);
	}

	/** Waits for the game, then for the registration form in its place. */
	static Form locked(Phone p) {
		// Waiting for the game first means a form shown before the game cannot satisfy the form
		// check.
		game(p);
		p.waitFor("form", 10000, () -> p.current() instanceof Form);
		Form f = (Form) p.current();
		assertEquals(TITLE, f.getTitle());
		return f;
	}

	static Object resources(Phone p) {
		return p.call(PKG + "ResourceManager", "getInstance");
	}

	static String property(Phone p, String key) {
		return (String) p.call(PKG + "ResourceManager", "getProperty", key);
	}

	/** Record 1 of a store as RecordState writes it: startPoint, verificationCode, createTime. */
	static long[] record(Phone p, String store) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.records(store)[1]));
		// The reads must keep RecordState's write order and widths, int, int, then long; a change
		// to either misreads every later field.
		return new long[] {in.readInt(), in.readInt(), in.readLong()};
	}
}
