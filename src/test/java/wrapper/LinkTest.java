package wrapper;

import harness.Phone;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import org.junit.Test;

public class LinkTest {
	/** The form's link item: its command quits as LinkCommandListener is written (notifyDestroyed only, so the
	 *  trial and game threads outlive the MIDlet; hence a JVM of its own). */
	@Test
	public void theLinkCommandQuits() {
		Phone p = Phone.start("wrapper.TrialMIDlet");
		// Item 1 of the locked form is the link. Its command is called directly, the way selecting
		// it would.
		StringItem link = (StringItem) Wrap.locked(p).get(1);
		((ItemCommandListener) Phone.get(link, "commandListener")).commandAction((Command) Phone.get(link, "defaultCommand"), link);
		p.waitFor("exit by the link", 3000, p::destroyed);
	}
}
