/*
 * Receives the new orientation when DeviceOrientationHandlerBase notifies its listeners.
 */
package unnamed;

public interface OrientationListener {
	/**
	 * orientation was changed 
	 */
	public void onOrientationChanged(ScreenOrientation newOrientation);
}
