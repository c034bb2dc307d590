/*
 * Single-method contract turning a long value, given a child count, into a long.
 */
package unnamed;

public interface LongMapper {
    long transform(long value, int childCount);
}
