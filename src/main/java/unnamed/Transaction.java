/*
 * Chains set calls on a DataModel, then notifies observers once and optionally saves.
 */
package unnamed;

public class Transaction {

	private DataModel model;

	public Transaction(DataModel model) {
		this.model = model;
	}

	public Transaction put(String key, Object value) {
		model.set(key, value);
		return this; // allow fluent API
	}

	/**
	 * Persists by default.
	 */
	public void commit() {
		commit(true);
	}

	public void commit(boolean persist) {
		model.notifyObservers();
		if(persist)
			model.save();
	}
}
