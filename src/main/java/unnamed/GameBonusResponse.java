/*
 * Reads a list of per-game bonus windows from a reply into GameBonus values. On success, each
 * table in __content__ is read through its own ConfigReader, so the response's value table is
 * never swapped. Non-table entries are skipped.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class GameBonusResponse extends ApiResponse {
   private static final String END_AT = "EndAt";
   private static final String GAME_ID = "GameId";
   private static final String LIST_ROOT = "__content__";
   private static final String MAXBET_PERCENTAGE = "MaxBetPercentage";
   private static final String START_AT = "StartAt";
   private static final String XP_PERCENTAGE = "XpPercentage";
   public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
      @Override
      public ResponseStatus create(Hashtable values, Hashtable extras, int code) {
         return new GameBonusResponse(values, extras, code);
      }
   };
   /**
    * Never null, because it is created empty before parsing. A failure or a missing list leaves it
    * empty.
    */
   public Vector<GameBonusResponse.GameBonus> bonuses;

   public GameBonusResponse(Hashtable values, Hashtable extras, int code) {
      super(values, extras, code);
      this.initValues(values);
      this.bonuses = new Vector();
      // The missing check guards getVector below, which is called without a default.
      if(status.isSuccess() && !this.isMissingIgnoreCase("__content__")) {
         Iterator iterator = this.getVector("__content__").iterator();

         while(iterator.hasNext()) {
            Object item = iterator.next();
            if(item instanceof Hashtable) {
               ConfigReader reader = new ConfigReader((Hashtable)item);
               // gameId falls back to -1, the percentages to 0, and the dates to null when their
               // keys are absent.
               int gameId = reader.getInt2("GameId", Integer.valueOf(-1)).intValue();
               String startAt = reader.getString2("StartAt", (String)null);
               this.bonuses.add(new GameBonusResponse.GameBonus(gameId, startAt, reader.getString2("EndAt", (String)null), reader.getInt2("XpPercentage", Integer.valueOf(0)).intValue(), reader.getInt2("MaxBetPercentage", Integer.valueOf(0)).intValue()));
            }
         }
      }

   }

   /**
    * Immutable holder for one bonus window. As an inner class, each instance needs an enclosing
    * GameBonusResponse to be created.
    */
   public class GameBonus {
      private String endAt;
      private int gameId;
      private int maxBetPercentage;
      private String startAt;
      private int xpPercentage;

      public GameBonus(int gameId, String startAt, String endAt, int xpPercentage, int maxBetPercentage) {
         this.gameId = gameId;
         this.startAt = startAt;
         this.endAt = endAt;
         this.xpPercentage = xpPercentage;
         this.maxBetPercentage = maxBetPercentage;
      }

      public String getEndAt() {
         return this.endAt;
      }

      public int getGameId() {
         return this.gameId;
      }

      public int getMaxBetPercentage() {
         return this.maxBetPercentage;
      }

      public String getStartAt() {
         return this.startAt;
      }

      public int getXpPercentage() {
         return this.xpPercentage;
      }
   }
}
