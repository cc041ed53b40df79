package screens;

import harness.Phone;
import org.junit.Test;

public class ScratchTest {
	@Test
	public void probe() throws Exception {
		Phone p = Play.boot(false);
		Play.keys(p, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Play.until(p, "TitleScreen 4");
		for (int i = 0; i < 4; i++) {
			System.err.println("HELP " + i + " lines=" + ((String[]) p.get("unnamed.MenuScreen", "wrappedLines")).length + " title=" + p.get("unnamed.MenuScreen", "currentLine") + " down=" + p.get("unnamed.Draw", "canScrollDown"));
			p.press(Phone.RIGHT);
		}
		p.press(Phone.SOFT_RIGHT);
		Play.until(p, "TitleScreen 1");
		Play.keys(p, Phone.UP, Phone.UP);
		long t0 = System.currentTimeMillis();
		Play.toStage(p);
		System.err.println("STAGE t=" + (System.currentTimeMillis() - t0) + " idx=" + p.get("unnamed.StageManager", "stageIndex"));
		Object pl = p.get("unnamed.GameObject", "player");
		Object boss = p.type("unnamed.Boss").getConstructors()[0].newInstance(pl, Phone.get(pl, "x"), Phone.get(pl, "y"));
		System.err.println("HP " + Phone.get(pl, "width"));
		p.call("unnamed.QuickTimeEvent", "start", boss);
		p.waitFor("qte phase 2", 5000, () -> Play.num(p.get("unnamed.QuickTimeEvent", "phase")) == 2);
		int[] seq = (int[]) p.get("unnamed.QuickTimeEvent", "sequence");
		int[] dir = {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT};
		for (int s : seq) p.press(dir[s]);
		Phone.sleep(300);
		System.err.println("QTE active=" + p.get("unnamed.QuickTimeEvent", "active") + " boss=" + Phone.get(boss, "state") + " at " + Play.at(p));
		p.call("unnamed.QuickTimeEvent", "start", boss);
		for (int i = 0; i < 8; i++) { Phone.sleep(500); System.err.println("Q ph=" + p.get("unnamed.QuickTimeEvent", "phase") + " t=" + p.get("unnamed.QuickTimeEvent", "timer") + " f=" + p.get("unnamed.QuickTimeEvent", "frame") + " sp=" + p.get("unnamed.StageManager", "paused") + " skip=" + p.call("unnamed.AudioController", "shouldSkipTrack") + " at " + Play.at(p)); }
		System.err.println("QTE2 active=" + p.get("unnamed.QuickTimeEvent", "active") + " HP " + Phone.get(pl, "width") + " at " + Play.at(p));
		p.saveScreen("/tmp/ts-6.png");
	}
}
