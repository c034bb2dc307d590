package unnamed;

/**
 * Two dimensional vector for general 2d geometry
 */
public class Vec2 implements Cloneable {

  /**
   * Matrix23 copies these with copyFrom, so a matrix never shares them.
   */
  public static Vec2 ZERO = new Vec2(0.0, 0.0);
  public static Vec2 UNIT_X = new Vec2(1.0, 0.0);
  public static Vec2 UNIT_Y = new Vec2(0.0, 1.0);
  public static Vec2 NEG_UNIT_X = new Vec2(-1.0, 0.0);
  public static Vec2 NEG_UNIT_Y = new Vec2(0, -1);

  public double x;
  public double y;

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Returns a fresh instance without calling super.clone, so no CloneNotSupportedException is
    // actually thrown.
    return copy();
  }

  /**
   * Create an empty vector to represent the zero position offset
   */
  public Vec2() {
    x = 0;
    y = 0;
  }

  /**
   * Create a copy of the given vector
   *
   * @param other to copy values from
   */
  public Vec2(Vec2 other) {
    // Copies values, so the new vector never shares state with other.
    copyFrom(other);
  }

  /**
   * Create a new vector reference with the given coordinates
   *
   * @param x x position offset
   * @param y y position offset
   */
  public Vec2(double x, double y) {
    set(x, y);
  }

  /**
   * Set the coordinate values of this vector
   *
   * @param x x position offset
   * @param y y position offset
   */
  public final void set(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Copy the position offset values from another vector into this one
   *
   * @param other vector to copy values from
   */
  public final void copyFrom(Vec2 other) {
    x = other.x;
    y = other.y;
  }

  /**
   * Set the values to the interpolation between two points to an amount 0-1
   *
   * @param v0 start point
   * @param v1 end point
   * @param amount 0->1 amount of interpolation between the two points
   */
  public void lerp(Vec2 v0, Vec2 v1, double amount) {
    // Results go into locals first, so this may also be v0 or v1. Amount 0 gives v0 and 1 gives
    // v1. Values outside 0-1 extrapolate. Example: (0,0) to (10,20) at 0.25 gives (2.5, 5).
    double y;
    double x;

    double inverse = 1.0f - amount;
    x = v0.x * inverse + v1.x * amount;
    y = v0.y * inverse + v1.y * amount;

    this.x = x;
    this.y = y;
  }

  /**
   * Add another to the x, y values of this vector
   *
   * @param v vector to add in place
   */
  public void add(Vec2 v) {
    x += v.x;
    y += v.y;
  }

  /**
   * Multiply all x,y values by an amount
   *
   * @param value amount to multiply
   */
  public void scale(double value) {
    x *= value;
    y *= value;
  }

  /**
   * Create a new array of determinate size containing vectors with (zero) default values
   *
   * @param length size of the array
   * @return new array
   */
  public static Vec2[] newArray(int length) {
    Vec2[] array = new Vec2[length];
    for (int i = 0; i < length; i++) {
      // Every slot is a distinct instance, so writing one element never changes another.
      array[i] = new Vec2();
    }
    return array;
  }

  /**
   * Make a new reference that has the same values
   *
   * @return a new object
   */
  public Vec2 copy() {
    return new Vec2(x, y);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Vec2 vec2 = (Vec2) o;

    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. hashCode uses
    // doubleToLongBits to match.
    if (Double.compare(vec2.x, x) != 0) return false;
    return Double.compare(vec2.y, y) == 0;

  }

  @Override
  public int hashCode() {
    long temp;
    temp = Double.doubleToLongBits(x);
    int result = (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(y);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "Vec2" + "{" +
      "x=" + x +
      ", y=" + y +
      '}';
  }
}
