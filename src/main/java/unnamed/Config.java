/*
 * One global switch, off by default, shared as a static field.
 */
package unnamed;

public final class Config {
    public static boolean enabled = false;
}
