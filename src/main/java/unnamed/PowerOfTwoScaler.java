/*
 * Multiplies val by 2^scale in double arithmetic, then truncates back to long.
 */
package unnamed;

public class PowerOfTwoScaler implements LongMapper {
    @Override
    public long transform(long val, int scale) {
        double size = val * Math.pow((double)2, (double)scale);
        return (long)size;
    }
}
