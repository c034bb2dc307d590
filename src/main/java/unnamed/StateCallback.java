/*
 * Applies a table of parameters to a data model, with a restore flag.
 */
package unnamed;

import java.util.Hashtable;

public interface StateCallback {
	void apply(DataModel model, Hashtable params, boolean useRestore);
}
