package unnamed;

/**
 * Simple helper for query parameter separator selection.
 */
class UrlSeparators {

    /**
     * Null counts as having no query: "a?b=1" gives "&", while "a" or null gives "?".
     */
    static String separatorFor(String url) {
        return url != null && url.contains("?") ? "&" : "?";
    }

    static String separatorFor(int index) {
        return index == 0 ? "?" : "&";
    }
}
