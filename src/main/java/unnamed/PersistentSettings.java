/*
 * Exposes a DataModel as a string and boolean settings store, with an optional prefix on every
 * key. In persistent mode each declared key is also recorded with a type tag in the USED_VALUES
 * string. load can then re-declare those keys before reading their values again. Writes go through
 * a Transaction, which notifies observers and saves only in persistent mode.
 */
package unnamed;

public class PersistentSettings implements SettingsStore {

	/**
	 * Holds entries such as "s:name,b:dark" for a String key name and a Boolean key dark.
	 */
	public static final String USED_VALUES = "_used_values_";
	private final DataModel model;
	private final boolean persistent;
	private final String prefix;

	public PersistentSettings(DataModel model, String prefix, boolean persistent) {
		this.persistent = persistent;
		this.prefix = prefix;
		this.model = model;
		
		if(this.persistent)
		{
			if (!this.model.containsKey(USED_VALUES)) {
				this.model.addPersistent(USED_VALUES, String.class);
			}
			
			load();
		}
	}
	
	/**
	 * The prefix is prepended as is. The prefixed key must not contain a dot, or the model's add
	 * throws.
	 */
	private String withPrefix(String key) {
		if(prefix != null)
			return prefix + key;
		else 
			return key;
	}

	public PersistentSettings(DataModel model) {
		this(model, null, true);
	}

	/**
	 * Declares the key in the model; when persistent, it is also recorded
	 * in the list of used values.
	 * 
	 * @param key
	 * @param clazz
	 */
	protected void declareKey(String key, Class<?> clazz) {
		if(persistent) {
			if(!model.containsKey(key)) {
				model.addPersistent(key, clazz);
			}
			
			String prefixedKey = "";
			if (clazz.equals(String.class)) {
				prefixedKey += "s:";
			} else if (clazz.equals(Boolean.class)) {
				prefixedKey += "b:";
			} else if (clazz.equals(Integer.class)) {
				prefixedKey += "i:";
			} else if (clazz.equals(Float.class)) {
				prefixedKey += "f:";
			}
			
			prefixedKey += key;
			
			// Wrapping both sides in commas matches whole entries only: ",s:name,b:dark," contains
			// ",b:dark," but not ",b:dar,". An empty list gets no leading comma.
			String current = model.get(USED_VALUES, "");
			if (!("," + current + ",").contains("," + prefixedKey + ",")) {
				if (current.length() > 0) {
					current += ",";
				}
				current += prefixedKey;
			}
			
			// Always stored, even when unchanged, so USED_VALUES is marked changed for the next
			// notifyObservers.
			model.set(USED_VALUES, current);			
		} else {
			if(!model.containsKey(key)) {
				model.add(key, clazz);
			}
		}
	}

	@Override
	public void setString(String key, String value) {
		key = withPrefix(key);
		
		declareKey(key, String.class);
		model.beginTransaction().put(key, value).commit(persistent);
	}

	@Override
	public void setBoolean(String key, boolean value) {
		key = withPrefix(key);
		
		declareKey(key, Boolean.class);
		model.beginTransaction().put(key, Boolean.valueOf(value)).commit(persistent);
	}

	@Override
	public String getString(String key, String defValue) {
		key = withPrefix(key);
		
		// An undeclared key returns defValue without throwing. A declared key with a null value
		// does too.
		if (!model.containsKey(key)) {
			return defValue;
		}
		return model.get(key, defValue);
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		key = withPrefix(key);
		
		if (!model.containsKey(key)) {
			return defValue;
		}
		return model.get(key, Boolean.valueOf(defValue)).booleanValue();
	}

	/**
	 * <code>PersistentSettings</code> explizit noch einmal laden.
	 */
	public void load() {
		// The first load reads USED_VALUES. Its entries declare the keys, and the second load
		// fills them in. An empty list splits to one empty entry, which matches no tag.
		if(!persistent)
			return;

		model.load();
		
		String usedPrefs = model.get(USED_VALUES, "");
		for (String s : usedPrefs.split(",")) {
			if (s.startsWith("b:")) {
				declareKey(s.substring(2), Boolean.class);
			} else if (s.startsWith("i:")) {
				declareKey(s.substring(2), Integer.class);
			}
			if (s.startsWith("f:")) {
				declareKey(s.substring(2), Float.class);
			}
			if (s.startsWith("s:")) {
				declareKey(s.substring(2), String.class);
			}
		}

		model.load();
	}
}
