package wrapper;

import static org.junit.Assert.*;

import harness.Phone;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class PurchaseTest {
	/** Buy's success path, by the test's own call of waitAndExit: the purchase is saved, the game comes back,
	 *  and the next start passes the check with no trial. */
	@Test
	public void waitAndExitSavesThePurchaseAndTheNextStartPasses() throws Exception {
		Phone p = Phone.start("wrapper.TrialMIDlet");
		Wrap.locked(p);
		Object s = Wrap.screen(p);
		// Called with null, waitAndExit takes the success path: the game is started and the code
		// field becomes 1.
		Phone.call(s, "waitAndExit", new Object[] {null});
		assertTrue(Wrap.started(s));
		assertEquals(1, Wrap.record(p, "cn.atiesh.inspect.rms")[1]);
		p.waitFor("the game back", 3000, () -> p.current() instanceof Canvas);

		Phone q = Phone.start("wrapper.TrialMIDlet");
		Wrap.game(q);
		// No Lifecycle means the saved code skips the trial, and the game is still shown well past
		// the 2 s trial.
		assertNull(q.get(Wrap.PKG + "Lifecycle", "current"));
		Phone.sleep(3000);
		assertTrue(q.current() instanceof Canvas);
		assertTrue(q.out().contains("load verificationCode:1"));
	}
}
