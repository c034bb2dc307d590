// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

/** An ad unit's settings (tta, auction_timeout, fill_cooldown_time). */
public class AdUnitSettings extends ConfigObject {
    public static final AdUnitSettings EMPTY = new AdUnitSettings();
}
