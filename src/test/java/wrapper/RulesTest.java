/*
 * Checks the wrapper's parsing and purchase-record rules by calling its classes directly through
 * the harness's reflection, under the shipped config. The first test round-trips text through
 * TrialMIDlet.encode and the wrapper's decoder, loads a config, parses properties with references,
 * and builds form content from link blocks. The second creates a purchase state in the store named
 * by RMS, saves and reloads it, and shows that a record too short to read leaves the check false.
 */
package wrapper;

import static org.junit.Assert.*;

import harness.Phone;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The rules the jobs rest on, through the suite's own classes (unpaid throughout). */
public class RulesTest {
	@Test
	public void configAndPropertiesParsing() throws Exception {
		Phone p = Phone.start();
		for (String s : new String[] {"a", "ab", "abc", "Giá: ă=1"}) {
			// The non-ASCII sample makes the round trip cover multibyte characters through
			// writeUTF's length-prefixed form.
			assertEquals(s, p.call(Wrap.PKG + "Base64Decoder", "decode", TrialMIDlet.encode(s)));
		}
		Object m = Wrap.resources(p);
		// Sections are split by ';', each "name:" followed by comma-separated key=value pairs; a
		// value may hold spaces, as K2 shows.
		Phone.call(m, "loadConfig", "s1:K1=1,K2=two words;s2:Base.Command.Wap.Label=Go");
		assertEquals("1", Wrap.property(p, "K1"));
		assertEquals("two words", Wrap.property(p, "K2"));
		assertEquals("Go", Wrap.property(p, "Base.Command.Wap.Label")); // the config wins over resources.properties
		// The escaped backslash-n in the value becomes a real newline, lines starting with # and
		// empty lines are skipped, spaces around '=' are dropped, and each {@key} is replaced by
		// its value, with an unknown key giving an empty string (as the next two asserts show).
		Phone.call(m, "parseProperties", "P1=a\\nb\n# note\n\nP2 = [{@P1}|{@MIDlet-Name}|{@K2}|{@none}]\n", "\n");
		assertEquals("a\nb", Wrap.property(p, "P1"));
		assertEquals("[a\nb|HOD|two words|]", Wrap.property(p, "P2"));
		assertNull("a missing key reads as null", Wrap.property(p, "none"));
		// link blocks: each becomes a link item, the text around them stays
		assertArrayEquals(new String[] {"A", "Waplink:u1", "B", "Waplink:u2", "C"},
				content(p, "A{link src:u1}x{/link}B{link src:u2}y{/link}C"));
		assertArrayEquals(new String[] {"plain"}, content(p, "plain"));
	}

	/**
	 * Builds the form on a fresh RegScreen with a bare Form and returns each item's text; every
	 * item must be a StringItem or the cast fails.
	 */
	private static String[] content(Phone p, String context) throws Exception {
		Phone.call(Wrap.resources(p), "parseProperties", "Base.Form.Reg.Context=" + context, "\n");
		Object s = p.type(Wrap.PKG + "RegScreen").newInstance();
		Form f = new Form("t");
		Phone.set(s, "form", f);
		Phone.call(s, "buildContent");
		String[] texts = new String[f.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = ((StringItem) f.get(i)).getText();
		}
		return texts;
	}

	@Test
	public void recordRoundTripAndCheckBranches() throws Exception {
		Phone p = Phone.start();
		Object m = Wrap.resources(p);
		String rs = Wrap.PKG + "RecordState";
		long t = System.currentTimeMillis();
		Phone.call(m, "parseProperties", "RMS=t.rms", "\n");
		Object a = p.call(rs, "createState", "verificationCode", null);
		assertEquals("VerificationCodeState", a.getClass().getSimpleName());
		assertEquals(false, Phone.call(a, "check")); // unpaid: a new store starts at VERIFICATIONCODE=0
		long[] r = Wrap.record(p, "t.rms");
		// The new record holds start point 2, code 0 and a creation time no earlier than the
		// test's start.
		assertTrue(r[0] == 2 && r[1] == 0 && r[2] >= t);
		Phone.call(a, "setStartPoint", 7);
		Phone.call(a, "save");
		// The upper-case name yields a state that reads back what the first one saved.
		Object b = p.call(rs, "createState", "VERIFICATIONCODE", null);
		assertEquals(7, Phone.call(b, "getStartPoint"));
		assertEquals(0, Phone.call(b, "getVerificationCode"));
		assertEquals(r[2], Phone.call(b, "getCreateTime"));
		assertEquals(false, Phone.call(b, "check"));
		// a failed read (a record cut short) leaves it locked
		RecordStore u = (RecordStore) p.call(Wrap.PKG + "RecordStoreFactory", "open", "u.rms");
		// Three bytes, fewer than the record's fields need.
		u.addRecord(new byte[] {0, 0, 0}, 0, 3);
		u.closeRecordStore();
		Phone.call(m, "parseProperties", "RMS=u.rms", "\n");
		assertEquals(false, Phone.call(p.call(rs, "createState", "verificationCode", null), "check"));
	}
}
