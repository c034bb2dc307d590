package unnamed;

/**
 * Parcel containing a text field and a boolean flag.
 */
public final class TextFlag {

    public final String text;
    public final boolean enabled;

    /**
     * Immutable pair; both fields are final and set once.
     */
    public TextFlag(final String text, final boolean enabled) {
        super();
        this.text = text;
        this.enabled = enabled;
    }
}
