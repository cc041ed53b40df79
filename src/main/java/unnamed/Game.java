/*
 * Shares one Random across the game; interface fields are implicitly static and final.
 */
package unnamed;

import java.util.Random;

public interface Game {
	Random random = new Random();
}
