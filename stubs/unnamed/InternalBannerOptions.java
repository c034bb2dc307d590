// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

/** Options of a banner request. */
public class InternalBannerOptions {
}
