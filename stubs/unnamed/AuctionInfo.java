// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

/** What an analytics event tells of the auction: the audit's network results. */
public class AuctionInfo {
    public final Object results;

    public AuctionInfo(Object results) {
        this.results = results;
    }
}
