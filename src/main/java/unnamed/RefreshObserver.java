/*
 * Two-phase hook driven by RefreshScheduler, which calls beforeRefresh on every observer before
 * calling afterRefresh on any of them.
 */
package unnamed;

public interface RefreshObserver {
	void beforeRefresh();

	void afterRefresh();
}
