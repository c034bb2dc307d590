/*
 * Set-like store of string keys with removal, clearing and an explicit commit.
 */
package unnamed;

public interface SessionStore {

  void put(String key);

  boolean contains(String key);

  void remove(String key);

  void clearAll();

  void commit();

}
