package unnamed;

import java.net.InetSocketAddress;

/** Host and port pair. */
class HostPort
{
    private final String host;

    private final int port;

    /**
     * Built lazily on the first toString. The fields are final, so it never goes stale.
     */
    private transient String cachedString;

    /** Constructor. */
    HostPort(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    /** {@link InetSocketAddress} of this host and port. */
    InetSocketAddress toInetSocketAddress()
    {
        // May resolve the host name. A port outside 0 to 65535 throws IllegalArgumentException.
        return new InetSocketAddress(host, port);
    }

    /** String representation in the format of {@code <host>:<port>}. */
    @Override public String toString()
    {
        if (cachedString == null)
        {
            cachedString = String.format("%s:%d", host, port);
        }
        return cachedString;
    }
}
