package unnamed;

/**
 * Abstract renderer interface currently supporting 2D rendering with a small set of drawing features.
 *
 */
public interface Renderer {

    /**
     * Returns the index of a stored image associated with given name. If no image could be found with given name,
     * renderer implementation must load and store it.
     * @param name the asset name of image (e.g. "logo")
     * @return index of stored image
     */
    int getImageIndex(String name);

    /**
     * Called by Animation.stop. An implementation may do nothing here.
     */
    void reset();

    /**
     * Draws an image at given position with given scale.
     * @param textureId image reference
     * @param x x position
     * @param y y position
     * @param width image width
     * @param height image height
     * @param brightness opacity (0.0 is transparent, 1.0 is opaque)
     */
    void drawImage(int textureId, double x, double y, double width, double height, double brightness);

    /**
     * Draws a sprite at given position, scaled and rotated around its center.
     *
     * @param textureId texture identifier
     * @param x x position
     * @param y y position
     * @param width scaled sprite width
     * @param height scaled sprite height
     * @param rotation rotation
     * @param offsetX horizontal scale factor
     * @param offsetY vertical scale factor
     * @param brightness opacity (0.0 is transparent, 1.0 is opaque)
     */
    void drawSprite(int textureId, double x, double y, double width, double height,
                    double rotation, double offsetX, double offsetY, double brightness);

    /**
     * Draws a image part at given position with given scale.
     * @param textureId image reference
     * @param x x position
     * @param y y position
     * @param width image width
     * @param height image height
     * @param region region to draw (relative coordinates)
     * @param brightness opacity (0.0 is transparent, 1.0 is opaque)
     */
    void drawImageRegion(int textureId, double x, double y, double width, double height, FloatRect region,
                         double brightness);

    /**
     * Draws an image with applied transformation matrix. The transformation matrix is an array of double
     * values in the first place. If the renderer implementation needs float values for rendering, it is of course
     * allowed to cast the value types.
     * <p>The transformation matrix is represented by the following 3x3 matrix:</p>
     * <pre>
     * [values[0], values[1], values[2]]
     * [values[3], values[4], values[5]]
     * [values[6], values[7], values[8]]
     * </pre>
     * @param textureId image reference
     * @param transformFiller filler delivering transformation matrix
     * @param brightness opacity (0.0 is transparent, 1.0 is opaque)
     * @param blendMode blend mode to draw with
     */
    void drawTransformed(int textureId, ArrayFiller transformFiller, double brightness, BlendMode blendMode);

    /**
     * Draws as drawTransformed, but only inside clip. In CanvasRenderer the clip is in canvas
     * coordinates, is not moved by the transform, and ends when the call returns.
     */
    void drawClipped(int textureId, ArrayFiller transform, FloatRect clip, double alpha, BlendMode blendMode);

    /**
     * Returns the total width of renderer's canvas.
     * @return width
     */
    int getWidth();

    /**
     * Returns the size of a given image.
     * @param index index of the image
     * @return image size
     */
    Size getSize(int index);

    /**
     * Returns the total height of renderer's canvas.
     * @return height
     */
    int getHeight();

}
