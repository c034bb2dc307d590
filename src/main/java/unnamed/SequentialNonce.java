package unnamed;

/**
 * Positive values only, starts with 1 by default.
 */
class SequentialNonce implements NonceSource
{
    private long counter;

    /** {@inheritDoc} */
    @Override
    public byte[] nextBytes()
    {
        // The counter's decimal digits, as bytes.
        return StringBytes.toBytes(String.valueOf(nextCounter()));
    }

    private long nextCounter()
    {
        // The first call gives 1. On overflow past Long.MAX_VALUE it restarts at 1.
        return counter = Math.max(counter + 1, 1);
    }
}
