// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: the answer to a rewarded fetch.
package unnamed;

public interface RewardedFetchListener extends FetchListener {
}
