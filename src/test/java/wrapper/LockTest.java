package wrapper;

import static org.junit.Assert.*;

import harness.Phone;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import org.junit.Test;

/** The trial runs out (MAXSECOND=2 from the test's config) and the form locks the game; all runs stay unpaid. */
public class LockTest {
	/** The form replaces the game after the trial, and the game cannot come back while unpaid. */
	@Test
	public void theFormReplacesTheGameWhenTheTrialRunsOut() {
		Phone p = Phone.start("wrapper.TrialMIDlet");
		Wrap.game(p);
		Canvas game = (Canvas) p.current();
		Form f = Wrap.locked(p);
		assertFalse(game.isShown());
		p.press(Phone.UP);
		// Keys pressed on the form must not bring the game back.
		p.press('5');
		Display.getDisplay(p.midlet).setCurrent(game); // the game put back on screen (as a resume would)
		// Putting the game back is undone: the form returns within 3 s and is still up 1.5 s
		// later.
		p.waitFor("the form again", 3000, () -> p.current() == f);
		Phone.sleep(1500);
		assertSame(f, p.current());
		assertFalse(Wrap.started(Wrap.screen(p)));
	}

	/** Buy sends through MicroEmulator's SMS, which sends nothing: a failure alert, and the game stays locked. */
	@Test
	public void buyFailsUnpaidAndTheGameStaysLocked() throws Exception {
		Phone p = Phone.start("wrapper.TrialMIDlet");
		Form f = Wrap.locked(p);
		p.command(Wrap.BUY);
		p.waitFor("alert", 3000, () -> p.current() instanceof Alert);
		Alert a = (Alert) p.current();
		// The exact text and the ERROR type are both checked.
		assertEquals("Không gửi được tin nhắn. Trò chơi vẫn bị khóa.", a.getString());
		assertEquals(AlertType.ERROR, a.getType());
		p.command(Alert.DISMISS_COMMAND.getLabel());
		p.waitFor("the form after the alert", 3000, () -> p.current() == f);
		Phone.sleep(1500);
		assertSame(f, p.current());
		assertFalse(Wrap.started(Wrap.screen(p)));
		// Field 1 (the verification code) stays 0, which means unpaid.
		assertEquals(0, Wrap.record(p, "cn.atiesh.inspect.rms")[1]);
	}

	/** Exit on the form ends the MIDlet, its trial and its game loop. */
	@Test
	public void exitEndsTheMidlet() {
		Phone p = Phone.start("wrapper.TrialMIDlet");
		Wrap.locked(p);
		p.command(Wrap.EXIT);
		p.waitFor("exit", 3000, p::destroyed);
		// Exiting clears Lifecycle's current.
		assertNull(p.get(Wrap.PKG + "Lifecycle", "current"));
		// The loop thread is found by its stack, and it must be gone within 3 s.
		p.waitFor("the game loop to end", 3000, () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(t -> java.util.Arrays.toString(t).contains("GameLoopCanvas.run")));
	}

	/** With METHOD=wap (loopback WAPLINK) Buy shows the link, and its command prints it and exits. */
	@Test
	public void wapBuyShowsTheLinkAndItsCommandExits() {
		Phone p = Phone.start("wrapper.TrialMIDlet$Wap");
		Wrap.locked(p);
		p.command(Wrap.BUY);
		p.waitFor("wap form", 3000, () -> p.current() instanceof Form && "Mua qua WAP".equals(((Form) p.current()).getTitle()));
		// The link text is WAPLINK with the http scheme put in front.
		assertEquals("http://127.0.0.1", ((StringItem) ((Form) p.current()).get(0)).getText());
		p.command("Truy cập");
		p.waitFor("exit", 3000, p::destroyed);
		assertTrue(p.out().contains("http://127.0.0.1\n"));
	}

	/** waitAndExit with KEEPLOCK=false exits after WAITSECOND and records nothing. */
	@Test
	public void waitAndExitWithoutKeepLockExitsUnpaid() throws Exception {
		Phone p = Phone.start("wrapper.TrialMIDlet");
		Wrap.locked(p);
		// parseProperties overrides KEEPLOCK on the running resources; with the config's true the
		// form would stay locked.
		Phone.call(Wrap.resources(p), "parseProperties", "KEEPLOCK=false", "\n");
		Phone.call(Wrap.screen(p), "waitAndExit", new Object[] {null});
		p.waitFor("exit", 3000, p::destroyed);
		assertEquals(0, Wrap.record(p, "cn.atiesh.inspect.rms")[1]);
	}
}
