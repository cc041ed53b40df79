/*
 * Runs the game under the wrapper with a short trial by supplying its own encoded config; method()
 * picks the purchase method, "sms" here and "wap" in the Wap subclass, so one config string serves
 * both.
 */
package wrapper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;

/** The game with a short trial: the shipped config with MAXSECOND=2 and WAITSECOND=1. */
public class TrialMIDlet extends GameEngine.MainMIDlet {
	String method() {
		return "sms";
	}

	public String getHardCode() {
		// Same sectioned layout as RulesTest's loadConfig input; WAPLINK is loopback so the wap
		// path never leaves the machine.
		return encode("cn.atiesh.time:METHOD=" + method() + ",KEEPLOCK=true,MAXSECOND=2,WAITSECOND=1;"
				+ "cn.atiesh.charge:MONEYUNIT=RM 8 / Game;"
				+ "cn.atiesh.inspect:INSPECT=verificationCode,RMS=cn.atiesh.inspect.rms,STARTPOINT=2,VERIFICATIONCODE=0,CREATETIME=-1;"
				+ "cn.atiesh.sms:TIMER.SINGLE.ADDRESS=39885,TIMER.SINGLE.MESSAGE=BUY8 1200600586;"
				+ "cn.atiesh.wap:WAPPROXY=http,WAPLINK=127.0.0.1");
	}

	static String encode(String config) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			new DataOutputStream(b).writeUTF(config);
			// writeUTF puts a two-byte length before the modified UTF-8 bytes, and that whole
			// block is what gets Base64-encoded.
			return Base64.getEncoder().encodeToString(b.toByteArray());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The same with METHOD=wap. */
	public static class Wap extends TrialMIDlet {
		String method() {
			return "wap";
		}
	}
}
