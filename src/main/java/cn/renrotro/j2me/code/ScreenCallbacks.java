/*
 * Hooks SmsSender calls: onEnter at start, waitAndExit on success, onLeave last.
 */
package cn.renrotro.j2me.code;

interface ScreenCallbacks extends DisplayHost {
	void waitAndExit(ScreenManager sm);

	void onEnter(ScreenManager sm);

	void onLeave(ScreenManager sm);
}
