package wrapper;

import static org.junit.Assert.*;

import harness.Phone;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import org.junit.Test;

public class StartTest {
	/** The shipped config is decoded, the form is built, the purchase state is read, the game starts. */
	@Test
	public void startupDecodesTheConfigAndBuildsTheForm() throws Exception {
		long t = System.currentTimeMillis();
		// With no class given, the shipped config is used, not TrialMIDlet's.
		Phone p = Phone.start();
		Wrap.game(p);
		assertEquals("88", Wrap.property(p, "MAXSECOND"));
		assertEquals("BUY8 1200600586", Wrap.property(p, "TIMER.SINGLE.MESSAGE"));
		assertEquals("111.111.111.111", Wrap.property(p, "WAPLINK"));
		Object s = Wrap.screen(p);
		assertFalse(Wrap.started(s));
		Form f = (Form) Phone.call(s, "buildScreen");
		assertEquals(Wrap.TITLE, f.getTitle());
		// Three items: the text, the link and the closing prompt.
		assertEquals(3, f.size());
		String text = ((StringItem) f.get(0)).getText();
		assertTrue(text, text.startsWith("Thời gian chơi thử đã hết.\nĐể chơi tiếp"));
		assertTrue(text, text.contains(" giá RM 8 / Game qua "));
		StringItem link = (StringItem) f.get(1);
		assertEquals("Waplink:http://127.0.0.1/", link.getText());
		assertEquals("Trò chơi khác", ((Command) Phone.get(link, "defaultCommand")).getLabel());
		assertEquals("\nChọn \"Mua\" để đăng ký.", ((StringItem) f.get(2)).getText());
		String commands = "";
		for (Object c : (java.util.Vector) Phone.call(f, "getCommands")) {
			commands += ((Command) c).getLabel() + "/" + ((Command) c).getCommandType() + ";";
		}
		// Exit as Command.EXIT, then Buy as Command.ITEM, in that order.
		assertEquals(Wrap.EXIT + "/" + Command.EXIT + ";" + Wrap.BUY + "/" + Command.ITEM + ";", commands);
		// The purchase state: a new unpaid record in the store RMS names; the seeded store of the other name is not read
		long[] r = Wrap.record(p, "cn.atiesh.inspect.rms");
		assertEquals(2, r[0]);
		assertEquals(0, r[1]);
		assertTrue(r[2] >= t && r[2] <= System.currentTimeMillis());
		// The other store exists, but the record checked above comes from the store RMS names.
		assertNotNull(p.records("cn.renrotro.inspect.rms"));
	}
}
