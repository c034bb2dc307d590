package unnamed;

/**
 * The options builder falls back to ScaledOriginal.
 */
public enum ScaleMode {
    ScaledOriginal,
    FullScreen,
    Popup_3x4
}
