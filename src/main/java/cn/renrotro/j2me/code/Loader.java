/*
 * Entry point: starts a new RegScreen with the given host.
 */
package cn.renrotro.j2me.code;

public class Loader {
	public void load(AppHost host) {
		new RegScreen().start(host);
	}
}
