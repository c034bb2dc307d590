/*
 * Wraps an API reply whose payload is one integer, Amount. FACTORY lets the response layer build
 * it from the parsed values, extras and status code.
 */
package unnamed;

import java.util.Hashtable;

public class AmountResponse extends ApiResponse {
   public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
      @Override
      public ResponseStatus create(Hashtable values, Hashtable extras, int code) {
         return new AmountResponse(values, extras, code);
      }
   };
   public int amount;

   public AmountResponse(Hashtable values, Hashtable extras, int code) {
      super(values, extras, code);
      this.initValues(values);
      // Stays 0 on failure, because Amount is read only when the status succeeded.
      this.amount = 0;
      if(status.isSuccess()) {
         this.amount = this.getInt("Amount");
      }

   }
}
