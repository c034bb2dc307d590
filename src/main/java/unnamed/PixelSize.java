/*
 * Holds a width and height in pixels as a mutable value with field-wise equality and hashing.
 */
package unnamed;

public class PixelSize {

  public int height;
  public int width;

  public PixelSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public PixelSize() {
    height = 0;
    width = 0;
  }

  @Override
  public String toString() {
    // Integer division truncates the ratio, for example 1920x1080 shows 1. Zero height prints 0
    // instead of throwing ArithmeticException.
    return "Size{" + "width=" + width + ", height=" + height + ", aspectRatio = " + (height != 0 ? width / height : 0) + '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass comparison means a subclass instance never equals a plain PixelSize.
    if (o == null || getClass() != o.getClass()) return false;

    PixelSize size2 = (PixelSize) o;

    if (width != size2.width) return false;
    return height == size2.height;
  }

  @Override
  public int hashCode() {
    // Combines width and height as 31 * width + height, so 1920x1080 gives 60600. The public
    // fields are mutable, so changing them changes the hash.
    int result = width;
    result = 31 * result + height;
    return result;
  }
}
