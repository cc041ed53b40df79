/*
 * Declares one member, which returns a screen name as a String.
 */
package cn.renrotro.j2me.code;

interface Navigable {
	String getScreenName();
}
