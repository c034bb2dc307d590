/*
 * Flattens the settings lists of a response into one name-to-value map. The body is re-read
 * through initValues, and only an ok status fills the map; otherwise the map stays empty but
 * non-null.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class SettingsResponse extends ApiResponse
{

	public static final ResponseFactory<Hashtable> FACTORY = new ResponseFactory<Hashtable>()
	{
		@Override
		public ResponseStatus create(Hashtable data, Hashtable headers, int code)
		{
			return new SettingsResponse(data, headers, code);
		}
	};

	public Hashtable<String, Object> settingsMap;

	public SettingsResponse( Hashtable data, Hashtable headers, int code )
	{
		super(data, headers, code);

		initValues(data);

		settingsMap = new Hashtable<String, Object>();
		if (status.isOk())
		{
			Vector settings = getVector(ApiParams.SETTINGS);
			if (settings != null)
			{
				for (Object entry : settings)
				{
					// Entries that are not tables are skipped.
					if (entry instanceof Hashtable)
					{
						Hashtable hashTable = (Hashtable) entry;
						String key = (String) hashTable.get(ApiParams.NAME);
						Object value = hashTable.get(ApiParams.VALUE);
						// Hashtable rejects nulls, so an entry missing Name or Value throws
						// NullPointerException, and a non-string Name throws ClassCastException at
						// the cast above.
						settingsMap.put(key, value);
					}
				}
			}

            // Runs after the plain settings, so a conditional entry with the same name overwrites
            // the plain value.
            final Vector cs = getVector(ApiParams.CONDITIONAL_SETTINGS);
            if (cs != null)
            {
                for (Object entry : cs)
                {
                    if (entry instanceof Hashtable)
                    {
                        Hashtable hashTable = (Hashtable) entry;
                        String key = (String) hashTable.get(ApiParams.NAME);
                        Object value = hashTable.get(ApiParams.VALUE);
                        settingsMap.put(key, value);
                    }
                }
            }
		}
	}

}
