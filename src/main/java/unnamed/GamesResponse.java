/*
 * Parses a game catalogue reply into GameEntry objects. On success, each table in __content__ is
 * read through a separate ConfigReader for name, ids, flags and line count. Its Tags are then
 * reduced to their Type strings and its ABTesting entries to NrgsId/percentage pairs. Non-table
 * entries are skipped, while every table entry yields a game even when fields are missing.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class GamesResponse extends ApiResponse {
   public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
      @Override
      public ResponseStatus create(Hashtable values, Hashtable extras, int code) {
         return new GamesResponse(values, extras, code);
      }
   };
   public Vector<GameEntry> games;

   public GamesResponse(Hashtable values, Hashtable extras, int code) {
      super(values, extras, code);
      this.initValues(values);
      // Never null; stays empty when the status failed or __content__ is absent.
      this.games = new Vector();
      if(status.isSuccess()) {
         Vector content = this.getVector("__content__");
         if(content != null) {
            Iterator iterator = content.iterator();

            while(iterator.hasNext()) {
               Object item = iterator.next();
               if(item instanceof Hashtable) {
                  ConfigReader reader = new ConfigReader((Hashtable)item);
                  GameEntry game = new GameEntry();
                  // Name, id, line count and status use the getters without a default, while the
                  // boolean flags default to false.
                  game.title = reader.getString2("GameName");
                  game.nrgsId = reader.getInt2("NrgsId");
                  game.isHtmlFive = reader.getBoolean("IsHTMLFive", false);
                  game.maxLines = reader.getInt2("MaxLines");
                  game.gameStatus = reader.getString2("GameStatus");
                  game.jackpot = reader.getBoolean("Jackpot", false);
                  game.isNew = reader.getBoolean("New", false);
                  game.top = reader.getBoolean("Top", false);
                  Vector tags = reader.getVector("Tags");
                  Vector tagTypes = new Vector();
                  Iterator tagIterator = tags.iterator();

                  // Collect the "Type" string of every tag entry.
                  while(tagIterator.hasNext()) {
                     Object tag = tagIterator.next();
                     if(tag instanceof Hashtable) {
                        Hashtable tagTable = (Hashtable)tag;
                        if(tagTable.containsKey("Type")) {
                           Object type = tagTable.get("Type");
                           if(type instanceof String) {
                              tagTypes.add((String)type);
                           }
                        }
                     }
                  }

                  // The array is sized exactly, so toArray fills and returns tagArray itself. A
                  // game with no usable tags gets an empty array, not null.
                  String[] tagArray = new String[tagTypes.size()];
                  game.tags = (String[])tagTypes.toArray(tagArray);
                  Vector abTesting = reader.getVector2("ABTesting");
                  // abTesting is only created when ABTesting has entries. Otherwise it is left unset
                  // rather than empty.
                  if(abTesting != null && abTesting.size() > 0) {
                     game.abTesting = new Vector();
                     Iterator abTestingIterator = abTesting.iterator();

                     while(abTestingIterator.hasNext()) {
                        Object entry = abTestingIterator.next();
                        if(entry instanceof Hashtable) {
                           ConfigReader entryReader = new ConfigReader((Hashtable)entry);
                           // Each entry becomes a pair of NrgsId (-1 when absent) and
                           // DistributionPercentage (0 when absent). For example, {NrgsId: 501,
                           // DistributionPercentage: 50} gives (501, 50).
                           GameEntry.IntPair pair = new GameEntry.IntPair(entryReader.getInt2("NrgsId", Integer.valueOf(-1)).intValue(), entryReader.getInt2("DistributionPercentage", Integer.valueOf(0)).intValue());
                           game.abTesting.add(pair);
                        }
                     }
                  }

                  // Added even when name or ids are missing.
                  this.games.add(game);
               }
            }
         }
      }

   }
}
