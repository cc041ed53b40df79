/*
 * A marker interface: it declares no methods at all.
 */
package cn.renrotro.j2me.code;

interface Pausable {
}
