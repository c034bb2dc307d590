/*
 * Mutable axis-aligned float rectangle held as four public edges. It offers value equality, width
 * and height taken as edge differences, and an in-place union that grows the rectangle to cover
 * another one.
 */
package unnamed;

public class FloatRect {
  public float left;
  public float top;
  public float right;
  public float bottom;

  public FloatRect() {
    left = 0;
    top = 0;
    right = 0;
    bottom = 0;
  }

  public FloatRect(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FloatRect rectF2 = (FloatRect) o;

    if (left != rectF2.left) return false;
    if (top != rectF2.top) return false;
    if (right != rectF2.right) return false;
    return bottom == rectF2.bottom;
  }

  @Override
  public int hashCode() {
    // Under `!=`, -0.0f equals +0.0f, so both zeros hash to 0. This keeps hashCode consistent with
    // equals, which compares edges with `==`.
    int result = (left != +0.0f ? Float.floatToIntBits(left) : 0);
    result = 31 * result + (top != +0.0f ? Float.floatToIntBits(top) : 0);
    result = 31 * result + (right != +0.0f ? Float.floatToIntBits(right) : 0);
    result = 31 * result + (bottom != +0.0f ? Float.floatToIntBits(bottom) : 0);
    return result;
  }

  @Override
  public String toString() {
    return "RectF(" + left + ", " + top + ", " + right + ", " + bottom + ")";
  }

  public final float getWidth() {
    return right - left;
  }

  public final float getHeight() {
    return bottom - top;
  }

  public void set(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public void union(float left, float top, float right, float bottom) {
    // An argument with left >= right or top >= bottom counts as empty and leaves this rectangle
    // unchanged. For example, (0,0,2,2) united with (1,1,5,3) gives (0,0,5,3).
    if (left < right && top < bottom) {
      if (this.left < this.right && this.top < this.bottom) {
        if (this.left > left) {
          this.left = left;
        }
        if (this.top > top) {
          this.top = top;
        }
        if (this.right < right) {
          this.right = right;
        }
        if (this.bottom < bottom) {
          this.bottom = bottom;
        }
      } else {
        // This rectangle is empty, so it is replaced outright rather than extended, which would
        // keep its meaningless edges.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
      }
    }
  }
}
