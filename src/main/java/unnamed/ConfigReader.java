/*
 * Reads typed settings from a Hashtable, sharing one ErrorStatus across all lookups. A null table,
 * an absent key with no default, or an int or long value of an unaccepted type sets the status to
 * DESERIALIZATION_ERROR. Nothing in this class clears that status, so from then on every lookup
 * returns its fallback (0, false, "", an empty Vector or Hashtable, or the caller's default) and
 * initValues stops replacing the table. When the table is present, the getters taking an object
 * default test for the key first and return that default, even null, without touching the status.
 * The primitive and no-default getters go straight to the find helpers. Some getters match keys
 * case-insensitively, the rest exactly.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class ConfigReader {
    /**
     * Every failure this class detects stores this code; ErrorStatus treats any code other than 0
     * as an error.
     */
    public static final int DESERIALIZATION_ERROR = 2;
    /**
     * Null until a table is supplied; a null table is only reported, by checkValues, when a lookup
     * runs.
     */
    private Hashtable values;
    /**
     * Protected so subclasses such as ConfigAccessor can expose it.
     */
    protected ErrorStatus status = new ErrorStatus();

    public ConfigReader(Hashtable config) {
        this.initValues(config);
    }

    public ConfigReader() {
        // Leaves values null; the first lookup turns that into DESERIALIZATION_ERROR.
        this(null);
    }

    protected void initValues(Hashtable config) {
        // After an error the new table is ignored, so the reader keeps failing until the code is
        // reset through ConfigAccessor.getStatus().
        if (status.isOk()) {
            this.values = config;
        }
    }

    protected Hashtable getValues() {
        return this.values;
    }

    private void checkValues() {
        // Every public getter reaches this before values is dereferenced, so a null table becomes
        // an error code rather than a NullPointerException.
        if (status.isOk() && values == null) {
            status.setCode(DESERIALIZATION_ERROR);
        }
    }

    protected boolean isMissing(String name) {
        checkValues();
        if (status.isOk()) {
            return !this.values.containsKey(name);
        }
        else {
            // On error the key counts as missing, so the calling getter returns its own default.
            return true;
        }
    }

    protected boolean isMissingIgnoreCase(String name) {
        checkValues();
        if (status.isOk()) {
            return !containsIgnoreCase(name);
        }
        else {
            return true;
        }
    }

    private boolean containsIgnoreCase(String name) {
        // Linear scan over all keys; non-String keys are skipped.
        for (Object key : values.keySet()) {
            if (key instanceof String && name.equalsIgnoreCase((String)key)) {
                return true;
            }
        }
        return false;
    }

    private Object findValue(String name, Object defaultValue) {
        if (status.isOk()) {
            // A present key returns its stored value, which a Hashtable never holds as null; a
            // non-null default is the only other non-error result.
            if (values.containsKey(name)) {
                return values.get(name);
            }
            if (defaultValue != null) {
                return defaultValue;
            }
            // No value and no default means the key was required, so the status becomes an error
            // and null is returned.
            reportMissing(name);
        }
        return null;
    }

    private Object findValueIgnoreCase(String name, Object defaultValue) {
        if (status.isOk()) {
            // When several keys differ only in case, whichever one the Hashtable's iteration
            // reaches first wins.
            for (Object pair : values.entrySet()) {
                if (pair instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry)pair;
                    Object key = entry.getKey();
                    if (key instanceof String && name.equalsIgnoreCase((String)key)) {
                        return entry.getValue();
                    }
                }
            }
            if (defaultValue != null) {
                return defaultValue;
            }
            reportMissing(name);
        }
        return null;
    }

    protected void reportMissing(String name) {
        // Overridable; name is not used here, only the code is set.
        status.setCode(DESERIALIZATION_ERROR);
    }

    public boolean getBoolean(String key, boolean valueDefault) {
        // Goes straight to the case-insensitive find, so an absent key yields valueDefault
        // (autoboxed, so never null) and a value that is not a Boolean yields false without
        // setting an error.
        checkValues();
        return findBoolean(key, valueDefault);
    }

    public Boolean getBoolean(String key, Boolean valueDefault) {
        Boolean value = null;
        // valueDefault may be null and is then returned as is for an absent key.
        if (isMissingIgnoreCase(key)) {
            value = valueDefault;
        }
        else {
            value = findBoolean(key, valueDefault);
        }
        return value;
    }

    private Boolean findBoolean(String key, Boolean valueDefault) {
        Object o = findValueIgnoreCase(key, valueDefault);
        // A non-Boolean value, such as the String "true", gives false and leaves the status OK.
        if (status.isOk() && o instanceof Boolean) {
            return (Boolean)o;
        }
        return false;
    }

    public int getInt(String key) {
        checkValues();
        // With no default, an absent key sets the error, and this getter then returns 0.
        return findInt(key, (Integer)null);
    }

    public Integer getInt(String key, Integer valueDefault) {
        Integer value = null;
        if (isMissing(key)) {
            value = valueDefault;
        }
        else {
            value = findInt(key, valueDefault);
        }
        return value;
    }

    private Integer findInt(String key, Integer valueDefault) {
        // The result is 0 whenever the status holds an error, including an error that findIntValue
        // sets for a value it does not accept.
        Object o = findIntValue(key, valueDefault);
        if (status.isOk()) {
            if (o instanceof Integer) {
                return (Integer)o;
            }
            else if (o instanceof Short || o instanceof Byte) {
                return Integer.valueOf(String.valueOf(o));
            }
        }
        return 0;
    }

    public int getIntIgnoreCase(String key) {
        checkValues();
        return findIntIgnoreCase(key, (Integer)null);
    }

    public int getInt(String key, int valueDefault) {
        checkValues();
        // Matches the key case-insensitively, unlike getInt(String, Integer), which uses an exact
        // test; an absent key returns valueDefault.
        return findIntIgnoreCase(key, valueDefault);
    }

    public Integer getIntIgnoreCase(String key, Integer valueDefault) {
        Integer value = null;
        if (isMissingIgnoreCase(key)) {
            value = valueDefault;
        }
        else {
            value = findIntIgnoreCase(key, valueDefault);
        }
        return value;
    }

    private Integer findIntIgnoreCase(String key, Integer valueDefault) {
        Object o = findIntValueIgnoreCase(key, valueDefault);
        if (status.isOk()) {
            if (o instanceof Integer) {
                return (Integer)o;
            }
            else if (o instanceof Short || o instanceof Byte) {
                return Integer.valueOf(String.valueOf(o));
            }
        }
        return 0;
    }

    public long getLong(String key) {
        // Every getLong overload matches keys case-insensitively, since findLong goes through
        // findLongValueIgnoreCase.
        checkValues();
        return findLong(key, (Long)null);
    }

    public long getLong(String key, long valueDefault) {
        checkValues();
        return findLong(key, valueDefault);
    }

    public Long getLong(String key, Long valueDefault) {
        Long value = null;
        if (isMissingIgnoreCase(key)) {
            value = valueDefault;
        }
        else {
            value = findLong(key, valueDefault);
        }
        return value;
    }

    private Long findLong(String key, Long valueDefault) {
        Object o = findLongValueIgnoreCase(key, valueDefault);
        if (status.isOk()) {
            if (o instanceof Long) {
                return (Long)o;
            }
            else if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
                // Widens Integer, Short or Byte by printing and reparsing the value, e.g. Integer
                // 42 becomes 42L.
                return Long.valueOf(String.valueOf(o));
            }
        }
        return 0L;
    }

    public double getDouble(String key) {
        checkValues();
        return findDouble(key, (Double)null);
    }

    public double getDouble(String key, double valueDefault) {
        checkValues();
        return findDouble(key, valueDefault);
    }

    public Double getDouble(String key, Double valueDefault) {
        Double value = null;
        if (isMissingIgnoreCase(key)) {
            value = valueDefault;
        }
        else {
            value = findDouble(key, valueDefault);
        }
        return value;
    }

    private Double findDouble(String key, Double valueDefault) {
        Object o = findValueIgnoreCase(key, valueDefault);
        // Only a Double is accepted: an Integer value such as 5 gives 0 and leaves the status OK,
        // because findValueIgnoreCase does no numeric conversion.
        if (status.isOk() && o instanceof Double) {
            return (Double)o;
        }
        return 0d;
    }

    public String getString(String key) {
        checkValues();
        return findString(key, (String)null);
    }

    public String getString(String key, String valueDefault) {
        String value = null;
        // Exact-case test; getStringIgnoreCase is the case-insensitive form.
        if (isMissing(key)) {
            value = valueDefault;
        }
        else {
            value = findString(key, valueDefault);
        }
        return value;
    }

    private String findString(String key, String valueDefault) {
        Object o = findValue(key, valueDefault);
        // A value that is not a String gives "" without an error.
        if (status.isOk() && o instanceof String) {
            return (String)o;
        }
        return "";
    }

    public String getStringIgnoreCase(String key) {
        checkValues();
        return findStringIgnoreCase(key, (String)null);
    }

    public String getStringIgnoreCase(String key, String valueDefault) {
        String value = null;
        if (isMissingIgnoreCase(key)) {
            value = valueDefault;
        }
        else {
            value = findStringIgnoreCase(key, valueDefault);
        }
        return value;
    }

    private String findStringIgnoreCase(String key, String valueDefault) {
        Object o = findValueIgnoreCase(key, valueDefault);
        if (status.isOk() && o instanceof String) {
            return (String)o;
        }
        return "";
    }

    public Vector getVector(String key) {
        checkValues();
        return findVector(key, (Vector)null);
    }

    public Vector getVector(String key, Vector vectorDefault) {
        Vector value = null;
        if (isMissing(key)) {
            value = vectorDefault;
        }
        else {
            value = findVector(key, vectorDefault);
        }
        return value;
    }

    private Vector findVector(String key, Vector vectorDefault) {
        Object o = findValue(key, vectorDefault);
        if (status.isOk() && o instanceof Vector) {
            return (Vector)o;
        }
        // A fresh empty Vector on error or on a wrong type, so getVector(String) never returns
        // null.
        return new Vector();
    }

    public Vector getVectorIgnoreCase(String key) {
        checkValues();
        return findVectorIgnoreCase(key, (Vector)null);
    }

    public Vector getVectorIgnoreCase(String key, Vector vectorDefault) {
        Vector value = null;
        if (isMissingIgnoreCase(key)) {
            value = vectorDefault;
        }
        else {
            value = findVectorIgnoreCase(key, vectorDefault);
        }
        return value;
    }

    private Vector findVectorIgnoreCase(String key, Vector vectorDefault) {
        Object o = findValueIgnoreCase(key, vectorDefault);
        if (status.isOk() && o instanceof Vector) {
            return (Vector)o;
        }
        return new Vector();
    }

    public Hashtable getHashtable(String key) {
        checkValues();
        return findHashtable(key, (Hashtable)null);
    }

    public Hashtable getHashtable(String key, Hashtable hashDefault) {
        Hashtable value = null;
        // Case-insensitive presence test, matching the lookup in findHashtable.
        if (isMissingIgnoreCase(key)) {
            value = hashDefault;
        }
        else {
            value = findHashtable(key, hashDefault);
        }
        return value;
    }

    private Hashtable findHashtable(String key, Hashtable hashDefault) {
        Object o = findValueIgnoreCase(key, hashDefault);
        if (status.isOk() && o instanceof Hashtable) {
            return (Hashtable)o;
        }
        return new Hashtable();
    }

    /**
     * Accepts an Integer, or a Double truncated toward zero (3.9 becomes 3, -3.9 becomes -3). Any
     * other type, or null from an absent key, sets the error and is returned unchanged.
     */
    protected Object findIntValue(String name, Object defaultValue) {
        Object value = null;
        if (status.isOk()) {
            value = findValue(name, defaultValue);
            if (value instanceof Integer) {
                return value;
            }
            else if (value instanceof Double) {
                return new Integer(((Double)value).intValue());
            }
            else {
                status.setCode(DESERIALIZATION_ERROR);
                return value;
            }
        }
        return value;
    }

    /**
     * Same rules as findIntValue, but with a case-insensitive key lookup.
     */
    protected Object findIntValueIgnoreCase(String name, Object defaultValue) {
        Object value = null;
        if (status.isOk()) {
            value = findValueIgnoreCase(name, defaultValue);
            if (value instanceof Integer) {
                return value;
            }
            else if (value instanceof Double) {
                return ((Double)value).intValue();
            }
            else {
                status.setCode(DESERIALIZATION_ERROR);
                return value;
            }
        }
        return value;
    }

    /**
     * Accepts a Long, Integer, Short or Byte, or a Double truncated toward zero. Any other type
     * sets the error.
     */
    protected Object findLongValueIgnoreCase(String name, Object defaultValue) {
        Object value = null;
        if (status.isOk()) {
            value = findValueIgnoreCase(name, defaultValue);
            if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
                return value;
            }
            else if (value instanceof Double) {
                // longValue truncates toward zero and clamps to the long range, e.g. 1e30 becomes
                // Long.MAX_VALUE.
                return new Long(((Double)value).longValue());
            }
            else {
                // A null from an absent required key also lands here; findValueIgnoreCase has
                // already set the error by then.
                status.setCode(DESERIALIZATION_ERROR);
                return value;
            }
        }
        return value;
    }

    // The names some readers call the getters by.
    public String getString2(String key) { return getString(key); }
    public String getString2(String key, String valueDefault) { return getString(key, valueDefault); }
    public int getInt2(String key) { return getInt(key); }
    public Integer getInt2(String key, Integer valueDefault) { return getInt(key, valueDefault); }
    public Integer getInteger(String key, Integer valueDefault) { return getInt(key, valueDefault); }
    public int getInt2(String key, int valueDefault) { return getInt(key, valueDefault); }
    public Vector getVector2(String key) { return getVector(key); }
    public Vector getVector2(String key, Vector vectorDefault) { return getVector(key, vectorDefault); }
}
