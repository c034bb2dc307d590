/*
 * Single refresh call, fanned out by GameListComponent to its registered items and implemented by
 * GameFilterPresenter.
 */
package unnamed;

public interface Refreshable {
	void refresh();
}
