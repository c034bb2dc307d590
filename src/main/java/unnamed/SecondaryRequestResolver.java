package unnamed;

/**
 * The error texts for failed mobile-core requests; they read as those of the NRGS requests.
 */
public class SecondaryRequestResolver extends PrimaryRequestResolver {

    public SecondaryRequestResolver(StringLookup strings) {
        super(strings);
    }
}
