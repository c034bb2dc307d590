/*
 * Exposes a version's display name together with its integer version code.
 */
package unnamed;

public interface NamedVersion {


  String getName();

  int getVersionCode();

}
