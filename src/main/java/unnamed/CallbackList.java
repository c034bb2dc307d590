/*
 * Keeps a list of refresh listeners with no duplicates, and a null or already-present listener is
 * rejected with false. isRefreshEnabled calls onRefresh on every listener in insertion order and
 * then always returns true.
 */
package unnamed;

import java.util.Vector;

public class CallbackList implements RefreshController {

	private java.util.Vector listeners;

	public CallbackList() {
		listeners = new Vector();
	}

	@Override
	public boolean addRefreshListener(RefreshListener listener) {
		if (listener == null) {
			return false;
		}
		if (listeners.contains(listener)) {
			return false;
		}
		return listeners.add(listener);
	}

	@Override
	public boolean isRefreshEnabled() {
		for (int n = 0; n < this.listeners.size(); n++) {
			RefreshListener out = (RefreshListener) listeners.get(n);
			out.onRefresh();
		}
		return true;
	}
}
