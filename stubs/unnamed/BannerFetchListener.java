// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: the answer to a banner fetch.
package unnamed;

public interface BannerFetchListener extends FetchListener {
}
