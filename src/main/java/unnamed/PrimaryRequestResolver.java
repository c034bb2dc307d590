package unnamed;

/**
 * Turns the status code of a failed NRGS request into the texts of an error dialog: the title is
 * the plain error title, the message tells a connection error (status 10) from any other failure.
 * The class a code is resolved for does not change the text.
 */
public class PrimaryRequestResolver implements StringResolver {

    private final StringLookup strings;

    public PrimaryRequestResolver(StringLookup strings) {
        this.strings = strings;
    }

    @Override
    public String getString(final int id) {
        return strings.lookupInContext("loc_error");
    }

    @Override
    public String getString(final int id, final Class parent) {
        if (id == ErrorCodes.ResponseCallback.CONNECTION_ERROR) {
            return strings.lookupInContext("loc_network_error");
        }
        return strings.lookupInContext("loc_error_msg_unknown");
    }
}
