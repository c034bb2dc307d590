/*
 * Reduces a claim reply to one ClaimResult based on its ResponseType string.
 */
package unnamed;

import java.util.Hashtable;

public class ClaimResponse extends ApiResponse {
   public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
      @Override
      public ResponseStatus create(Hashtable values, Hashtable extras, int code) {
         return new ClaimResponse(values, extras, code);
      }
   };
   /**
    * Stays ERROR when the status failed or when ResponseType is missing or any other value.
    */
   public ClaimResult result = ClaimResult.ERROR;

   private ClaimResponse(Hashtable values, Hashtable extras, int code) {
      super(values, extras, code);
      if(status.isSuccess()) {
         String responseType = this.getString2("ResponseType", (String)null);
         // Compared case-insensitively with the literal as receiver, so a null ResponseType simply
         // fails the test.
         if("Success".equalsIgnoreCase(responseType)) {
            this.result = ClaimResult.SUCCESS;
         } else if("AlreadyClaimed".equalsIgnoreCase(responseType)) {
            this.result = ClaimResult.ALREADY_CLAIMED;
         }
      }

   }
}
