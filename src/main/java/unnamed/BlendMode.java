package unnamed;

/**
 * Types of blending the rendering pipeline can use to draw images with.
 *
 */
public enum BlendMode {

    /**
     * Alpha based blending.
     */
    Blend,

    /**
     * Additive blend mode.
     */
    Add;

    /**
     * Returns a blend mode from given blend mode name (case insensitive). If no blend mode could be found for
     * given name, null is returned.
     *
     * @param name name of blend mode
     * @return blend mode
     */
    public static BlendMode fromString(String name) {
        // A null name gives null rather than throwing.
        if(name == null)
            return null;

        for(BlendMode blendMode : values()) {
            // Compares lower-cased enum names, so "ADD" and "add" both give Add.
            if(blendMode.toString().toLowerCase().equals(name.toLowerCase())) {
                return blendMode;
            }
        }

        return null;
    }

}
