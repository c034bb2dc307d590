package unnamed;

/**
 * Supplies the URL that a download thread fetches.
 */
public interface UrlProvider {

    /**
     * @return url for this provider
     */
    String getUrl();

}
