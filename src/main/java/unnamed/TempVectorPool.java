package unnamed;

/**
 * A pool of Vec2 objects to cope with allocation needs for temp variables etc.
 *
 */
public class TempVectorPool {

  /**
   * Static stack of vectors shared by all callers. Release them in reverse order of obtain, with
   * at most ten held at once.
   */
  private static final int POOL_SIZE = 10;
  private static Vec2[] pool;
  private static int nextFree = 0;

  public static Vec2 obtain() {
    if(nextFree >= POOL_SIZE) {
      throw new IllegalArgumentException("ERROR> maximum number of temp objects exceeded. increased pool size.");
    }
    if(pool == null) {
      pool = Vec2.newArray(POOL_SIZE);
    }
    // Vectors are handed out again without being reset, so they hold values from earlier use.
    return pool[nextFree++];
  }
  
  public static void release() {
    nextFree--;
    if(nextFree < 0) {
      throw new IllegalArgumentException("ERROR> there were more 'free's than 'get's.");
    }
  }
  
}
