/*
 * send stores the callbacks, names and initialises the screen, and calls onEnter. It then runs the
 * SMS on its own thread so the caller returns at once. run reports the result in an alert and ends
 * with onLeave in every case.
 */
package cn.renrotro.j2me.code;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Buys by sending the configured TIMER.SINGLE. message through the phone's SMS (JSR-120)
class SmsSender extends ScreenManager implements Runnable {
	private ScreenCallbacks callbacks;

	void send(ScreenCallbacks callbacks) {
		this.callbacks = callbacks;
		setName("Timer.Single.");
		init(callbacks);
		callbacks.onEnter(this);
		new Thread(this).start();
	}

	public void run() {
		boolean sent = false;
		try {
			// The address and the text come from the localized ADDRESS and MESSAGE keys.
			MessageConnection mc = (MessageConnection) Connector.open("sms://" + getLocalizedUpper("ADDRESS"));
			TextMessage message = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(getLocalizedUpper("MESSAGE"));
			mc.send(message);
			mc.close();
			sent = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		showAlert("@referer", new Alert(null, getLocalized(sent ? "Sent" : "Failed"), null,
				sent ? AlertType.CONFIRMATION : AlertType.ERROR));
		// waitAndExit runs only after a successful send; onLeave follows in both cases.
		if (sent) {
			callbacks.waitAndExit(this);
		}
		callbacks.onLeave(this);
	}
}
