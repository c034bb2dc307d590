/*
 * A view of integer-keyed ControllerFacade items, with state and value setters that take a
 * leaveLock flag. It also covers flag queries, locking, dirtiness and reset. relayout defaults to
 * reset.
 */
package unnamed;

import java.util.Set;

public interface StateView {
	public void setState(final int key, final int state, final boolean leaveLock);
	public void setValue(final int key, final Object value, final boolean leaveLock);
	public boolean hasFlag(final int flag);
	public ControllerFacade putItem(final int key, final ControllerFacade item);
	public void removeItem(final int key);
	public void setLocked(final boolean isLocked);
	public boolean isDirty();
	public boolean hasItem(final int key);
	public Set<ValuePair<Integer, ControllerFacade>> getEntries();
	public boolean isEnabled(final int flag);
	public boolean isEmpty();
	public void reset();

	/**
	 * Implementations that do not override relayout simply reset.
	 */
	default void relayout() { reset(); }
}
