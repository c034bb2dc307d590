// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: why a fetch failed.
package unnamed;

public enum LoadFailureReason {
    FAILED_TO_LOAD_AD, UNSUPPORTED_AD_TYPE, FMP_NOT_READY_TO_LOAD_ADS, FAILED_TO_PARSE_AD_CONTENT;

    public String getErrorCode() {
        return name();
    }
}
