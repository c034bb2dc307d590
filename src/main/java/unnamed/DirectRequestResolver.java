package unnamed;

/**
 * The error texts for failed requests to the mobile-core direct URL; they read as those of the
 * NRGS requests.
 */
public class DirectRequestResolver extends PrimaryRequestResolver {

    public DirectRequestResolver(StringLookup strings) {
        super(strings);
    }
}
