/*
 * Static wrappers around a single java.util.Random that every method shares; each call creates it
 * lazily first.
 */
package unnamed;

import java.util.Random;

public class RandomUtil {

  private static Random random;

  public static float nextFloat() {
    ensureRandom();
    return random.nextFloat();
  }
  
  public static float nextFloatScaled(float max) {
    ensureRandom();
    return random.nextFloat() * max;
  }
  
  /**
   * bound must be positive, or Random.nextInt throws IllegalArgumentException.
   */
  public static int nextIntBelow(int bound) {
    ensureRandom();
    return random.nextInt(bound);
  }
  
  public static int nextInt() {
    ensureRandom();
    return random.nextInt();
  }

  private static void ensureRandom() {
    if(random == null) {
      random = new Random();
    }
  }
}
