/*
 * Supplies the four edge coordinates of a rectangle as floats.
 */
package unnamed;

public interface DimensionProvider {

  float getLeft();

  float getRight();

  float getTop();

  float getBottom();

}
