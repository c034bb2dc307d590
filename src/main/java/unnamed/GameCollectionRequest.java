/*
 * GET to GameCollection, version V2, with the app version, the country, and region set to the text
 * empty.
 */
package unnamed;

public class GameCollectionRequest extends GetRequest {
   public GameCollectionRequest(String version, String country) {
      super("GameCollection", "V2", GetRequest.buildQuery(new Object[]{"v", version, "region", "empty", "country", country}));
   }
}
