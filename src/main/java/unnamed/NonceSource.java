package unnamed;

interface NonceSource
{
    /** Gives the next nonce as bytes. */
    byte[] nextBytes();
}
