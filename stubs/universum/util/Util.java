// Stand-in for the Universum engine's API (not served by any registry): only the members GreenTea calls.
package universum.util;

import java.util.Random;

public class Util {
	private static final Random random = new Random();

	public static int rnd(int n) {
		return random.nextInt(n);
	}

	// the game seeds it, so that a game can be played again
	public static void setSeed(long seed) {
		random.setSeed(seed);
	}
}
