/*
 * GET to FeaturedGames with the version and an activeAfter/activeBefore window.
 */
package unnamed;

public class FeaturedGamesRequest extends GetRequest {
   private static final String METHOD_FEATURED_GAMES = "FeaturedGames";
   private static final String PARAM_ACTIVE_AFTER = "activeAfter";
   private static final String PARAM_ACTIVE_BEFORE = "activeBefore";

   public FeaturedGamesRequest(String version, String activeAfter, String activeBefore) {
      // A null or empty bound is sent as the text null, so both parameters always appear in the
      // query.
      super(METHOD_FEATURED_GAMES, "", buildQuery(new Object[]{"v", version, "activeAfter", activeAfter != null && activeAfter.length() > 0?activeAfter:"null", "activeBefore", activeBefore != null && activeBefore.length() > 0?activeBefore:"null"}));
   }
}
