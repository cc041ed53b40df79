package stages;

import static org.junit.Assert.*;
import static stages.Go.*;

import harness.Phone;
import java.io.DataInputStream;
import java.util.*;
import org.junit.Test;

/** The data readers on the files the game ships. */
public class DataTest {
	/**
	 * Stage files sit under "/s" plus the stage name. A missing file gives null, and the fog check
	 * relies on that.
	 */
	static DataInputStream in(String name) {
		java.io.InputStream s = DataTest.class.getResourceAsStream("/s" + name);
		return s == null ? null : new DataInputStream(s);
	}

	// every stage of stageNames through the game's own loader (the steps behind the loading screen), against
	// its files: the tilesets; the map's layers and size (.mmap), a collision grid of that size (.col); the
	// route's nodes, on free cells, and links (.wpp); the objects (.obj2: a player, none unknown); the .pzl
	// links, whose children stay held back even on screen until the parent releases them; fog (.lyr) only
	// where shipped; the 3-3 background only there. Each playable stage has an exit, each cutscene an
	// Overlay; together they hold every class of the object factory
	@Test
	public void everyStageLoadsWhatItsFilesHold() throws Exception {
		Phone p = Phone.boot();
		p.call(SM, "loadTips");
		String[] names = (String[]) p.get(SM, "stageNames");
		Set<String> built = new TreeSet<>(), made = new TreeSet<>();
		for (int i = 0; i < names.length; i++) {
			String at = names[i];
			p.set(SM, "state", (byte) i);
			p.call(SM, "enterStage");
			while ((Boolean) p.call(SM, "isLoading")) p.call(SM, "loadNextStep");
			for (Object img : (Object[]) p.get(SM, "stageImages")) assertNotNull(at, img);
			short[][][] ids = (short[][][]) p.get(SM, "tileIds");
			DataInputStream m = in(at + ".mmap"), w = in(at + ".wpp"), z = in(at + ".pzl"), f = in(at + ".lyr");
			// The .mmap header is the layer count as a byte, then width and height as ints. The
			// width must equal rowCount and collisionMap's first length.
			int L = m.readByte(), W = m.readInt(), H = m.readInt();
			byte[][] col = (byte[][]) p.get(SM, "collisionMap");
			assertArrayEquals(at, new int[] {L, W, H, W, H}, new int[] {ids.length, num(p.get(SM, "rowCount")),
					num(p.get(SM, "colCount")), col.length, col[0].length});
			String route = "";
			for (int n = w.readShort(); n > 0; n--) {
				int x = w.readByte(), y = w.readByte();
				// -1 marks a free cell in the collision grid.
				assertEquals(at + " route on a wall", -1, col[x][y]);
				// Nodes are cell centres in pixels with 24 px cells: cell (3, 5) gives 84,132.
				route += (x * 24 + 12) + "," + (y * 24 + 12) + " ";
			}
			for (int n = w.readShort(); n > 0; n--)
				for (int k = w.readUnsignedByte(); k >= 0; k--) route += (k > 0 ? w.readShort() : "|") + " ";
			String nav = "";
			for (Object n : (Object[]) p.get("unnamed.NavGrid", "nodes")) nav += Phone.get(n, "x") + "," + Phone.get(n, "y") + " ";
			for (short[] l : (short[][]) p.get("unnamed.NavGrid", "links")) for (int k = 0; k <= l.length; k++) nav += (k < l.length ? l[k] + "" : "|") + " ";
			assertEquals(at, route, nav);
			Vector<?> objs = (Vector<?>) p.get("unnamed.GameObject", "activeObjects");
			// The .obj2 count includes the player, who is not in activeObjects; hence the + 1.
			assertEquals(at, in(at + ".obj2").readShort(), objs.size() + 1);
			boolean exit = false;
			for (Object o : objs.toArray()) {
				built.add(o.getClass().getSimpleName());
				exit |= o.getClass().getSimpleName().equals("Door") && num(Phone.get(o, "type")) == 4;
			}
			// Indexes below 15 are playable and need an exit Door (type 4). The others are
			// cutscenes and need an overlay.
			assertTrue(at, i < 15 ? exit : p.get("unnamed.GameObject", "overlay") != null);
			for (int n = z.readByte(); n > 0; n--) {
				Object parent = p.call("unnamed.GameObject", "getObjectById", (int) z.readShort());
				Object[] kids = new Object[z.readByte()];
				for (int k = 0; k < kids.length; k++) {
					kids[k] = p.call("unnamed.GameObject", "getObjectById", (int) z.readShort());
					assertEquals(at, (byte) 1, Phone.get(kids[k], "triggerType"));
					// The children are moved onto the player, so they are on screen. They must
					// still stay held until the parent turns visible.
					Phone.set(kids[k], "x", Phone.get(player(p), "x"));
					Phone.set(kids[k], "y", Phone.get(player(p), "y"));
				}
				assertArrayEquals(at, kids, (Object[]) Phone.get(parent, "linkedObjects"));
				p.call("unnamed.GameObject", "updateObjects");
				for (Object k : kids) assertEquals(at + " held", false, Phone.get(k, "dying"));
				Phone.set(parent, "visible", true);
				p.call("unnamed.GameObject", "updateObjects");
				for (Object k : kids) assertSame(at + " released", parent, Phone.get(k, "parent"));
			}
			assertEquals(at, f != null, p.get(SM, "fogMap") != null);
			assertEquals(at, i == 10, p.get(SM, "backgroundImage") != null);
		}
		// Types 0-103 go through the factory, and nulls are skipped. The Player is made here but
		// never shows up among the loaded objects, so it is dropped before the comparison.
		for (int t = 0; t < 104; t++) {
			Object o = p.call("unnamed.GameObject", "createObjectOfType", t, 0, 0);
			if (o != null) made.add(o.getClass().getSimpleName());
		}
		p.call(SM, "unloadStage");
		made.remove("Player");
		assertEquals(made, built);
	}
}
