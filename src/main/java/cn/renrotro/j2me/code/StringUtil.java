/*
 * String helpers that CLDC's String lacks: split and replace built on indexOf, plus a plain date
 * text.
 */
package cn.renrotro.j2me.code;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

final class StringUtil {
	// Every non-empty piece between the separators
	static String[] split(String s, String sep) {
		Vector parts = new Vector();
		int from = 0;
		// from <= length lets the tail after the last separator be read, and empty pieces are
		// dropped; split(",a,,b,", ",") gives [a, b].
		for (int at; from <= s.length(); from = at + sep.length()) {
			at = s.indexOf(sep, from);
			if (at == -1) {
				at = s.length();
			}
			if (at > from) {
				parts.addElement(s.substring(from, at));
			}
		}
		String[] rv = new String[parts.size()];
		parts.copyInto(rv);
		return rv;
	}

	static String replace(String s, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		// Matches never overlap because the search resumes after each one; replace("aaa", "aa",
		// "b") gives "ba".
		for (int at; (at = s.indexOf(from, start)) != -1; start = at + from.length()) {
			sb.append(s.substring(start, at)).append(to);
		}
		return sb.append(s.substring(start)).toString();
	}

	// For the log only: y-M-d H:m:s
	static String formatDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar months are 0-based, hence the +1. Fields are not zero-padded, so minute 7
		// prints as 7.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " "
				+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
	}
}
