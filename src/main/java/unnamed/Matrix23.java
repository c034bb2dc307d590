package unnamed;

/**
 * Affine 2D transform: a point p maps to axisX * p.x + axisY * p.y + translation, the top two rows
 * of a 3x3 matrix whose bottom row is 0 0 1.
 */
public class Matrix23 implements ArrayFiller {

  public static final int AXIS_X = 0;
  public static final int AXIS_Y = 1;
  public static final int AXIS_Z = 2;

  public static final Matrix23 IDENTITY = new Matrix23();


  /**
   * Shared scratch matrices make the methods that use them unsafe to run from several threads at
   * once. prepend uses tempProduct and multiply uses tempCopy, so prepend can call concat without
   * overwriting its own value.
   */
  private static Matrix23 tempSpare = new Matrix23();
  private static Matrix23 tempProduct = new Matrix23();
  private static Matrix23 tempCopy = new Matrix23();


  public Vec2 axisX;
  public Vec2 axisY;
  public Vec2 translation;

  public Matrix23() {
    axisX = new Vec2(Vec2.UNIT_X);
    axisY = new Vec2(Vec2.UNIT_Y);
    translation = new Vec2();
  }

  /**
   * Reset the matrix to a transform that doesn't move anything
   */
  public void reset() {
    axisX.copyFrom(Vec2.UNIT_X);
    axisY.copyFrom(Vec2.UNIT_Y);
    translation.set(0.0, 0.0);
  }

  @Override
  public String toString() {
    return "Matrix23{" +
      "ax=" + axisX +
      ", ay=" + axisY +
      ", trn=" + translation +
      '}';
  }

  /**
   * Change the translation of the current transformation
   *
   * @param x - x delta
   * @param y - y delta
   */
  public void setTranslation(double x, double y) {
    translation.set(x, y);
  }

  /**
   * set this matrix to be the same as another one
   *
   * @param other the other matrix
   */
  public void set(final Matrix23 other) {
    axisX.copyFrom(other.axisX);
    axisY.copyFrom(other.axisY);
    translation.copyFrom(other.translation);
  }

  @Override
  public void fill(double[] values) {
    // Six values are written as axisX, axisY, translation pairs. Nine values are the full 3x3
    // matrix in row order with bottom row 0 0 1. Any other length leaves the array untouched.
    if (values.length == 6) {
      values[0] = axisX.x;
      values[1] = axisX.y;
      values[2] = axisY.x;
      values[3] = axisY.y;
      values[4] = translation.x;
      values[5] = translation.y;
    } else if (values.length == 9) {
      values[0] = axisX.x;
      values[1] = axisY.x;
      values[2] = translation.x;
      values[3] = axisX.y;
      values[4] = axisY.y;
      values[5] = translation.y;
      values[6] = 0.0;
      values[7] = 0.0;
      values[8] = 1.0;
    }
  }

  /**
   * @param x cos
   * @param y sin
   */
  public void setRotationScale(double x, double y) {
    // axisY is axisX turned 90 degrees, so (x, y) gives a rotation by atan2(y, x) scaled by its
    // length. For example, (0, 2) rotates by 90 degrees and doubles sizes. Translation is cleared.
    axisX.x = x;
    axisX.y = y;
    axisY.x = -y;
    axisY.y = x;
    translation.set(0.0, 0.0);
  }

  public void setRotation(double angle) {
    setRotationScale(Math.cos(angle), Math.sin(angle));
  }

  /**
   * Unlike setRotationScale, this keeps the current translation.
   */
  public void setScale(double sx, double sy) {
    axisX.set(sx, 0.0);
    axisY.set(0.0, sy);
  }

  /**
   * Apply this matrix to a position vector
   *
   * @param v vector, modified in place
   */
  public void transformPoint(Vec2 v) {
    // Both inputs are cached because v.x is overwritten before v.y is computed.
    double x = v.x;
    double y = v.y;
    v.x = axisX.x * x + axisY.x * y + translation.x;
    v.y = axisX.y * x + axisY.y * y + translation.y;
  }

  /**
   * Combine with another matrix, so that the other matrix is applied first, then this one
   *
   * @param other next (inner) transform
   */
  public void concat(final Matrix23 other) {
    // Computes this * other, so a transformed point goes through other first.
    multiply(other);
  }

  /**
   * Combine so that the inner transform is applied before the outer transform
   *
   * @param other outer transform
   */
  public void prepend(final Matrix23 other) {
    // Computes other * this, so this applies first and other afterwards.
    tempProduct.set(other);
    tempProduct.concat(this);
    set(tempProduct);
  }

  /**
   * Set this matrix to the product m1 * m2
   *
   * @param m1 left matrix
   * @param m2 right matrix
   */
  public void setProduct(Matrix23 m1, Matrix23 m2) {
    // Applying the result equals applying m2 first, then m1. Fields are written while operands are
    // still being read, so this must not be m1 or m2.
    axisX.x = m1.axisX.x * m2.axisX.x + m1.axisY.x * m2.axisX.y;
    axisY.x = m1.axisX.x * m2.axisY.x + m1.axisY.x * m2.axisY.y;
    translation.x = m1.axisX.x * m2.translation.x + m1.axisY.x * m2.translation.y + m1.translation.x;
    axisX.y = m1.axisX.y * m2.axisX.x + m1.axisY.y * m2.axisX.y;
    axisY.y = m1.axisX.y * m2.axisY.x + m1.axisY.y * m2.axisY.y;
    translation.y = m1.axisX.y * m2.translation.x + m1.axisY.y * m2.translation.y + m1.translation.y;
  }

  /**
   * multiply this matrix by another one
   *
   * @param m second matrix
   */
  public void multiply(final Matrix23 m) {
    // This is also the left operand, so it is copied first and setProduct never reads a field it
    // has just written.
    tempCopy.set(this);
    setProduct(tempCopy, m == this ? tempCopy : m);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Matrix23 matrix23 = (Matrix23) o;

    // Vec2.equals uses Double.compare, so 0.0 and -0.0 differ and NaN equals NaN. hashCode agrees
    // with that.
    if (!axisX.equals(matrix23.axisX)) return false;
    if (!axisY.equals(matrix23.axisY)) return false;
    return translation.equals(matrix23.translation);
  }

  @Override
  public int hashCode() {
    int result = axisX.hashCode();
    result = 31 * result + axisY.hashCode();
    result = 31 * result + translation.hashCode();
    return result;
  }


}
