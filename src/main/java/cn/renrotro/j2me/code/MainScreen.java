/*
 * The basic main screen: a form whose title and text come from localized text, plus an exit
 * command that exits the app. buildContent splits the Base.Form.Main.Context text at {link
 * src:...}...{/link} blocks. It appends plain text as strings and each block as a hyperlink
 * StringItem, whose command ends the MIDlet through LinkCommandListener. Subclasses that override
 * usesMidlet also get the host as a MIDlet in midlet2.
 */
package cn.renrotro.j2me.code;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class MainScreen extends AppBase {
	/**
	 * Built in a field initializer, so the lookup runs during construction; 7 is Command.EXIT.
	 */
	private Command exitCommand = new Command(getLocalizedText("Base.Command.Exit.Label"), 7, 0);
	private Form form = null;
	StringItem linkItem = null;
	Command linkCommand = null;
	String linkTarget = null;
	protected MIDlet midlet2;

	protected void onCommand(Command command, Displayable displayable) {
		if (command == exitCommand) {
			exitApp();
		}
	}

	public String getScreenName() {
		return "Main";
	}

	protected void initScreen() {
		form = new Form(getLocalizedText("Base.Form.Main.Title"));
		form.addCommand(exitCommand);
		// midlet2 stays null unless a subclass overrides usesMidlet to return true; CheckScreen
		// passes it to RecordState.createState.
		if (usesMidlet()) {
			midlet2 = (MIDlet) getMidlet();
		}
		attachListener(form);
		buildContent();
	}

	// Appends the main text to the form, turning each {link ...} block into a link item
	private void buildContent() {
		String context = getLocalizedText("Base.Form.Main.Context");
		int start = -1, end = -1, flag = -1, s = -1, ln = 1;
		// Text without any link marker is appended whole.
		if (context.indexOf(LinkItem.LINK_START) > -1) {
			int offset = 0;
			while (start >= -1) {
				start = context.indexOf(LinkItem.LINK_START, offset);
				if (start == -1) {
					break;
				}
				// ln starts at 1, so the text before the first marker is appended only once.
				if (ln-- > 0) {
					form.append(context.substring(0, start));
				}
				// s, flag and end each resume one past their previous hit, so the n-th pass reads
				// the n-th src prefix and the n-th closing tag.
				s = context.indexOf(LinkItem.LINK_SRC_PREFIX, s + 1);
				int fb = context.indexOf("}", s + 1);
				// For "Hi {link src:x}Go{/link} end", this appends "Hi ", a link showing
				// Waplink:x, then " end"; the text between the tags is not appended.
				linkTarget = context.substring(s + LinkItem.LINK_SRC_PREFIX.length(), fb);
				flag = context.indexOf(StringUtil.replace(LinkItem.LINK_SRC_FORMAT, "{0}", linkTarget), flag + 1);
				end = context.indexOf(LinkItem.LINK_END, end + 1);
				linkCommand = new Command("Tr\u00f2 ch\u01a1i kh\u00e1c", Command.ITEM, 2);
				linkItem = new StringItem("", "Waplink:" + linkTarget, StringItem.HYPERLINK);
				linkItem.setItemCommandListener(new LinkCommandListener(this));
				linkItem.setDefaultCommand(linkCommand);
				form.append(linkItem);
				offset = start + 1;
				if (context.indexOf(LinkItem.LINK_START, offset) != -1) {
					form.append(context.substring(end + LinkItem.LINK_END.length(), context.indexOf(LinkItem.LINK_START, offset)));
				} else {
					form.append(context.substring(end + LinkItem.LINK_END.length()));
				}
			}
		} else {
			form.append(context);
		}
	}

	public void show() {
		// Shows the form with the started flag cleared.
		markStopped();
		getDisplay().setCurrent(buildScreen());
	}

	public Displayable buildScreen() {
		return form;
	}

	public boolean usesMidlet() {
		return false;
	}

	/**
	 * Lets LinkCommandListener reach the protected getMidlet.
	 */
	static AppHost hostOf(MainScreen screen) {
		return screen.getMidlet();
	}
}
