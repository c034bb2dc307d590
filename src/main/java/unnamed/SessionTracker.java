/*
 * Records a level, string values and flags for a session, with key lookup and reset.
 */
package unnamed;

public interface SessionTracker {

  void setLevel(int level);

  void setValue(String key, String value);

  void setFlags(String key, boolean setFlag, boolean unsetFlag);

  boolean hasKey(String key);

  void reset();

}
