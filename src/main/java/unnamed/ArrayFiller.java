/*
 * Interface whose implementations write values into a double array supplied by the caller.
 */
package unnamed;

public interface ArrayFiller {
    public void fill(double[] array);
}
