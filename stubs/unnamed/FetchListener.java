// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: the answer to a fetch.
package unnamed;

public interface FetchListener {
    void onFailure(LoadFailureReason reason);

    void onSuccess(AdInstance ad);
}
