/*
 * Writes a data model's values out with save and restores them with load.
 */
package unnamed;

public interface StateStorage {
	public void save(DataModel stateModel);
	public void load(DataModel stateModel);
}
