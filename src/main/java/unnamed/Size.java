package unnamed;

/**
 * Value object representing a size.
 *
 */
public class Size {

    /**
     * Pixel dimensions. TextureCache stores 0 when no bitmap is available.
     */
    public int width;
    public int height;

}
