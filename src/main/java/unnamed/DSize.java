/*
 * Mutable pair of double width and height with value-based equality and hashing, so two instances
 * with the same numbers compare equal.
 */
package unnamed;

public class DSize {
    public double width;
    public double height;

    public DSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public DSize() {
        width = height = 0;
    }

    @Override
    public String toString() {
        return "DSize{" +
                "width=" + width +
                ", height=" + height +
                ", aspectRatio = " + (height == 0 ? 0 : width / height) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DSize dSize = (DSize) o;

        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which matches
        // hashCode, since it hashes through doubleToLongBits.
        if (Double.compare(dSize.width, width) != 0) return false;
        if (Double.compare(dSize.height, height) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(width);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(height);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
