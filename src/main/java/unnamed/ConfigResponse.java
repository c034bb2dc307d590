/*
 * Wraps a config reply and, on success, hands itself to RewardInfo.parse to build the reward
 * configuration.
 */
package unnamed;

import java.util.Hashtable;

public class ConfigResponse extends ApiResponse {
   public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
      @Override
      public ResponseStatus create(Hashtable values, Hashtable extras, int code) {
         return new ConfigResponse(values, extras, code);
      }
   };
   public RewardInfo config;

   public ConfigResponse(Hashtable values, Hashtable extras, int code) {
      super(values, extras, code);
      // config stays null when the status failed.
      if(status.isSuccess()) {
         this.config = RewardInfo.parse(this);
      }

   }
}
