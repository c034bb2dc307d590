package unnamed;

/**
 * Enumeration values for screen orientation
 */
public enum ScreenOrientation {
    /**
     * Portrait requests fixed portrait; Landscape requests sensor landscape in
     * DeviceOrientationHandler.
     */
    Portrait,
    Landscape;
}
