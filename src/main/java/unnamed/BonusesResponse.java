/*
 * Turns a response's claimableBonuses list into CampaignMessage objects. parseBonus maps bonusType
 * to type, id to sortOrder, value to durationMillis, expirationDate to startDate and referenceId
 * to levelRequirement. Entries that are not hashtables, or that lack a known type, an id or a
 * value, are skipped. A failed status or an absent list sets error code 2.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class BonusesResponse extends BaseResponse {

    public Vector<CampaignMessage> bonuses = new Vector<CampaignMessage>();

    public BonusesResponse(Hashtable hash, Hashtable responseHash, int statusCode) {
        super(hash, responseHash, statusCode);
        // The list is read before the status check, so a successful response without it still ends
        // with error code 2.
        final Vector bonuses = getVector2("claimableBonuses");
        if (status.isSuccessful() && bonuses != null) {
            for (final Object bonus : bonuses) {
                if (bonus instanceof Hashtable) {
                    final CampaignMessage message = parseBonus((Hashtable) bonus);
                    if (message != null) {
                        this.bonuses.add(message);
                    }
                }
            }
        } else {
            status.setErrorCode(2);
        }
    }

    static CampaignMessage parseBonus(final Hashtable hash) {
        // Each entry gets its own accessor, whose status is checked after every required read; any
        // failure or null return makes the method return null, and the entry is dropped.
        final ConfigAccessor config = new ConfigAccessor(hash);
        CampaignMessage.CampaignType bonusType = CampaignMessage.CampaignType.fromString(config.getString2("bonusType", (String)null));
        if (!config.getStatus().isSuccessful() || bonusType == null) {
            return null;
        }
        Integer sortOrder = config.getInt2("id", (Integer)null);
        if (!config.getStatus().isSuccessful() || sortOrder == null) {
            return null;
        }
        Long durationMillis = config.getLong("value", (Long)null);
        if (!config.getStatus().isSuccessful() || durationMillis == null) {
            return null;
        }
        // A missing or unparsable expirationDate gives a null startDate, but the message is still
        // built.
        Date startDate = containsIgnoreCase(config.getString2("expirationDate", (String)null));
        CampaignMessage message = new CampaignMessage();
        message.type = bonusType;
        message.startDate = startDate;
        message.sortOrder = sortOrder;
        message.durationMillis = durationMillis;
        // referenceId is optional; levelRequirement stays null when it is absent.
        message.levelRequirement = config.getInt2("referenceId", (Integer)null);
        return message;
    }
    
    // Parses the date without milliseconds first, then with milliseconds; null if neither fits
    static Date containsIgnoreCase(String dateStr) {
        
        // Null input returns early, before any format is created.
        if (dateStr == null) {
            return null;
        }

        // Neither format sets a time zone, so parsing uses the JVM default.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        
        Date d;
        
        // format1 is tried first, and format is reached only when format1 throws.
        try {
            d = format1.parse(dateStr);
        } catch (ParseException ex) {
            try {
                d = format.parse(dateStr);
            } catch (ParseException ex1) {
                return null;
            }
        }
        return d;
    }

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable hash, Hashtable responseHash, int statusCode) {
            return new BonusesResponse(hash, responseHash, statusCode);
        }
    };

}
