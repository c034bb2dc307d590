/*
 * Static helpers that turn nested maps of a parsed response into value objects, join error
 * messages and classify HTTP codes. Each parse method borrows the owning BaseResponse's getters:
 * it saves the current values, swaps in the nested Hashtable with initValues, reads fields, then
 * restores the saved map so the caller keeps reading the outer body. Every parser sets status code
 * 1000 and returns early when the value is not a map, and also returns early whenever the status
 * is already not ok.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Shared parsing helpers used by general response classes.
 */
public class ResponseParsers {

    /**
     * Reads href, code, name and symbol, each null when absent; initValues(backup) must run before
     * returning, or the response would go on reading from the currency map.
     */
    static CurrencyInfo parseCurrency(BaseResponse response, Object value) {
        if (!response.getStatus().isOk() || !(value instanceof Hashtable)) {
            response.getStatus().setCode(1000);
            return null;
        }
        Hashtable backup = response.getValues();
        response.initValues((Hashtable) value);
        CurrencyInfo result = new CurrencyInfo();
        result.href = response.getString2("href", (String) null);
        result.code = response.getString2("code", (String) null);
        result.name = response.getString2("name", (String) null);
        result.symbol = response.getString2("symbol", (String) null);
        response.initValues(backup);
        return result;
    }

    /**
     * Same swap, read and restore steps; the body keys code and name land in countryCode and
     * countryName, and the three Integer fields stay null when absent.
     */
    static CountryInfo parseCountry(BaseResponse response, Object value) {
        if (!response.getStatus().isOk() || !(value instanceof Hashtable)) {
            response.getStatus().setCode(1000);
            return null;
        }
        Hashtable backup = response.getValues();
        response.initValues((Hashtable) value);
        CountryInfo result = new CountryInfo();
        result.href = response.getString2("href", (String) null);
        result.countryCode = response.getString2("code", (String) null);
        result.iso3 = response.getString2("iso3", (String) null);
        result.countryName = response.getString2("name", (String) null);
        result.minAgeToRegister = response.getInt2("minAgeToRegister", (Integer) null);
        result.minAgeNoParentalConsent = response.getInt2("minAgeNoParentalConsent", (Integer) null);
        result.phoneCallCode = response.getInt2("phoneCallCode", (Integer) null);
        response.initValues(backup);
        return result;
    }

    /**
     * Maps each is* flag of the player map to a Boolean field, null when absent, and playerSegment
     * to label.
     */
    static PlayerStatistics parsePlayerInfo(BaseResponse response, Object value) {
        if (!response.getStatus().isOk() || !(value instanceof Hashtable)) {
            response.getStatus().setCode(1000);
            return null;
        }
        Hashtable backup = response.getValues();
        response.initValues((Hashtable) value);
        PlayerStatistics result = new PlayerStatistics();
        result.funEnabled = response.getBoolean("isFunPlayer", (Boolean) null);
        result.bonusEnabled = response.getBoolean("isBonusPlayer", (Boolean) null);
        result.payingPlayerWithRevenue = response.getBoolean("isPayingPlayerWithRevenue", (Boolean) null);
        result.payingPlayerWithNoRevenue = response.getBoolean("isPayingPlayerWithNoRevenue", (Boolean) null);
        result.virtualGoodsPlayer = response.getBoolean("isVirtualGoodsPlayer", (Boolean) null);
        result.vgcActive = response.getBoolean("isVgcActive", (Boolean) null);
        result.vgcLifeTime = response.getBoolean("isVgcLifeTime", (Boolean) null);
        result.vgcHighRoller = response.getBoolean("isVgcHighRoller", (Boolean) null);
        result.label = response.getString2("playerSegment", (String) null);
        response.initValues(backup);
        return result;
    }

    /**
     * funMoney is read as a Long while the other three amounts are Doubles; each defaults to null.
     */
    static BalanceInfo parseBalance(BaseResponse response, Object value) {
        if (!response.getStatus().isOk() || !(value instanceof Hashtable)) {
            response.getStatus().setCode(1000);
            return null;
        }
        Hashtable backup = response.getValues();
        response.initValues((Hashtable) value);
        BalanceInfo balance = new BalanceInfo();
        balance.funMoney = response.getLong("funMoney", (Long) null);
        balance.realMoney = response.getDouble("realMoney", (Double) null);
        balance.bonusMoney = response.getDouble("bonusMoney", (Double) null);
        balance.totalMoney = response.getDouble("totalMoney", (Double) null);
        response.initValues(backup);
        return balance;
    }

    /**
     * Reads the shared transaction fields from whatever map is currently loaded, so the caller
     * must already have swapped the element in with initValues; on failure it returns base
     * unfilled instead of null.
     */
    private static <T extends TransactionData> T parseTransactionBase(BaseResponse response, Object value, T base) {
        if (!response.getStatus().isOk() || !(value instanceof Hashtable)) {
            response.getStatus().setCode(1000);
            return base;
        }
        base.date = response.getString2("date", (String) null);
        base.entityId = response.getLong("entityId", (Long) null);
        base.transactionId = response.getLong("transactionId", (Long) null);
        base.transactionTypeId = response.getInt2("transactionTypeId", (Integer) null);
        base.name = response.getString2("transactionTypeName", (String) null);
        // parseBalance swaps in the same map and restores it to the element map, so the balance
        // amounts come from the transaction element itself, not from a nested object.
        base.balance = parseBalance(response, value);
        return base;
    }

    /**
     * Loads the element, fills the shared fields, reads funMoneyBefore from the same map and only
     * then restores the outer values.
     */
    static TransactionFunData parseFunTransaction(BaseResponse response, Object value) {
        if (!response.getStatus().isOk() || !(value instanceof Hashtable)) {
            response.getStatus().setCode(1000);
            return null;
        }
        Hashtable backup = response.getValues();
        response.initValues((Hashtable) value);
        TransactionFunData fun = new TransactionFunData();
        // The return value is ignored because fun is filled in place.
        parseTransactionBase(response, value, fun);
        fun.funMoneyBefore = response.getDouble("funMoneyBefore", (Double) null);
        response.initValues(backup);
        return fun;
    }

    /**
     * Appends every String value, and every String item of a Vector value, each followed by a
     * newline; other types are skipped. Order follows Hashtable enumeration, so {a:"x", b:["y",
     * 3]} yields "x\ny\n" or "y\nx\n".
     */
    static String joinErrorMessages(Hashtable messages) {
        String result = "";
        if (messages != null) {
            Enumeration keys = messages.keys();
            while (keys.hasMoreElements()) {
                // Keys must be Strings, or this cast throws ClassCastException.
                String key = (String) keys.nextElement();
                Object value = messages.get(key);
                if (value instanceof String) {
                    result += value + "\n";
                } else if (value instanceof Vector) {
                    Vector list = (Vector) value;
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            Object item = list.get(i);
                            if (item instanceof String) {
                                result += item + "\n";
                            }
                        }
                    }
                }
            }
        }
        // An empty result, from null, an empty map or no string values, becomes null.
        if (result.length() == 0) {
            result = null;
        }
        return result;
    }

    /**
     * True only for the connection-error constant and HTTP 500 and 503; 4xx and other 5xx codes
     * count as final.
     */
    public static boolean isRetryableStatus(int httpStatus) {
        switch (httpStatus) {
            case NetworkCallContext.CONNECTION_ERROR:
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
            case HttpURLConnection.HTTP_UNAVAILABLE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Maps a non-retryable code to 1000 or 2000 when the given status is not ok.
     */
    static int normalizeErrorCode(int code, ErrorStatus status) {
        // Retryable codes pass through, as does any code when status is null or ok. Example: 404
        // with a failed status whose code is 2 gives 1000, with any other failing code 2000; 503
        // stays 503.
        if (!ResponseParsers.isRetryableStatus(code)
                && status != null
                && !status.isOk()) {
            return (status.getCode() == 2) ? 1000 : 2000;
        }
        return code;
    }
}
