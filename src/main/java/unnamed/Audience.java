/*
 * Maps a name to an Audience constant ignoring case, returning null when nothing matches.
 */
package unnamed;

public enum Audience {
    ALL,
    APP,
    WEB;

    public static Audience fromName(final String value) {
        for (final Audience type : Audience.values()) {
            if (type.toString().equalsIgnoreCase(value)) return type;
        }
        return null;
    }
}
