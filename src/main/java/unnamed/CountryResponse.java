/*
 * Turns a response holding a nested country table into a CountryInfo. country stays null when the
 * status is invalid or the key is missing.
 */
package unnamed;

import java.util.Hashtable;

public class CountryResponse extends BaseResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new CountryResponse(data, headers, httpStatusCode);
        }
    };

    public CountryResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);

            // Points the lookup at the top-level body, so the status and key check below read that
            // level.
            initValues(data);

            if (status.isValid() && !isMissingIgnoreCase("country")) {
                // Switches the lookup to the nested table, so every getter after this reads
                // country fields; the top-level table is not restored.
                initValues(getHashtable("country"));
                country = new CountryInfo();
                country.href = getString2("href", (String)null);
                country.code = getString2("code", (String)null);
                country.iso3 = getString2("iso3", (String)null);
                // The name key fills countryName; every field defaults to null when absent.
                country.countryName = getString2("name", (String)null);

                country.minAgeToRegister = getInt2("minAgeToRegister", (Integer)null);
                country.minAgeNoParentalConsent = getInt2("minAgeNoParentalConsent", (Integer)null);
                country.phoneCallCode = getInt2("phoneCallCode", (Integer)null);
            }
    }
    public CountryInfo country;
}
