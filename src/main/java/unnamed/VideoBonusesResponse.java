/*
 * Parses a table of video bonuses keyed by name into a map of VideoBonus objects. Each entry is
 * read by pointing the base-class getters at the inner table and then back at the outer one.
 */
package unnamed;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class VideoBonusesResponse extends BaseResponse
{
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>()
    {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int statusCode)
        {
            return new VideoBonusesResponse(data, headers, statusCode);
        }
    };
    
    public Map<String, VideoBonus> bonuses;
    
    private VideoBonusesResponse(Hashtable data, Hashtable headers, int statusCode)
    {
        super(data, headers, statusCode);
        // On a failed status, bonuses stays null; on success it is at least an empty map.
        if (this.status.isOk())
        {
            final Hashtable values = this.getValues();
            this.bonuses = new HashMap<String, VideoBonus>();
            if (values != null) {
                for (String key : (Set<String>) values.keySet()) {
                    // Reads from the outer table. Keys whose value is not a table are skipped.
                    final Hashtable value = getHashtable(key, null);
                    if (value != null) {
                        // read the entry's fields, then switch back to the outer table
                        this.initValues(value);
                        // Missing fields in an entry default to 0, so an empty entry gives a bonus
                        // of zeros.
                        final int nextVideoAvailableInSeconds = this.getInt("nextVideoAvailableInSeconds", 0);
                        final long nextBonusValue = this.getLong("nextBonusValue", 0L);
                        final int numVideosAvailable = this.getInt("numVideosAvailable", 0);
                        this.bonuses.put(key, new VideoBonus(nextVideoAvailableInSeconds, nextBonusValue, numVideosAvailable));
                        // Must run before the next getHashtable call, which otherwise would look
                        // in the previous entry's table instead of the outer one.
                        this.initValues(values);
                    }
                }
            }
        }
    }
}
