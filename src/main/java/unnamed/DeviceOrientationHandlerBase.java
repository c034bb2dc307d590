package unnamed;

import java.util.List;
import java.util.Vector;

/**
 * 
 * DeviceOrientationHandlerBase class that handles orientation listeners
 *
 */
public abstract class DeviceOrientationHandlerBase {
	/**
	 * add, remove and notify all lock this list, so no listener is added or removed during
	 * iteration. Callbacks run while the lock is held.
	 */
	private final List<OrientationListener> listeners = new Vector<OrientationListener>();
	protected ScreenOrientation orientation = ScreenOrientation.Landscape;

	/**
	 * Adds an orientation listener to be notified on the orientation changes 
	 * @param listener listener to be added
	 */
	public void addListener(OrientationListener listener)
	{
		// Null is ignored. The same listener added twice is notified twice.
		if( listener != null ) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * Remove an orientation listener
	 * @param listener listener to be removed
	 */
	public void removeListener(OrientationListener listener)
	{
		if( listener != null ) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Set new orientation
	 * @param orientation - the new orientation
	 */
	public abstract void setOrientation(ScreenOrientation orientation);

	/**
	 * Get current orientation
	 * @return the current orientation
	 */
	public abstract ScreenOrientation getOrientation();

	/**
	 * Notifies all listeners on the orientation changes
	 * @param newOrientation orientation to send notifications about
	 */
	public void notifyOrientationChanged(ScreenOrientation newOrientation) {
		// Within these classes orientation is never null, since it starts as Landscape and
		// setOrientation skips null. A match therefore guarantees name() has a value.
		if (orientation == newOrientation) {
			LogFacade.info(String.format("[GT] DeviceOrientationHandlerBase.onDeviceOrientationChanged %s", newOrientation.name()));
			synchronized (listeners) {
				for( OrientationListener listener : listeners ) {
					listener.onOrientationChanged(newOrientation);
				}
			}
		}
	}

}
