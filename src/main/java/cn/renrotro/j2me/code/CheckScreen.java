/*
 * After building the main form, loads the RecordState named by the INSPECT text and marks the
 * screen started when its check passes.
 */
package cn.renrotro.j2me.code;

public abstract class CheckScreen extends MainScreen {
	private RecordState state = null;

	protected void initScreen() {
		super.initScreen();
		state = RecordState.createState(getLocalizedText("INSPECT"), midlet2);
		if (state.check()) {
			markStarted();
		}
	}

	protected final void saveState() {
		StateSaver.forKey(getLocalizedText("INSPECT")).save(state);
	}
}
