/*
 * Parses a player profile reply into public fields, read only when the status is valid. The
 * country is parsed by ResponseParsers into a CountryInfo only when its key exists. The
 * constructor is public, so instances can be built directly as well as through the static factory.
 */
package unnamed;

import java.util.Hashtable;

public class PlayerProfile extends BaseResponse {
    public PlayerProfile(Hashtable values, Hashtable headers, int status) {
        super(values, headers, status);
        // Fields are read only when status.isValid() holds; otherwise every field stays
        // null.
        if (this.status.isValid()) {
            // newsletter passes false as its fallback, while the other reads pass null.
            this.newsletter = this.getBoolean("newsletter", false);
            this.newsletterSms = this.getBoolean("newsletterSMS", null);
            this.newsletterSnailMail = this.getBoolean("newsletterSnailMail", null);
            this.firstName = this.getString2("firstName", null);
            this.lastName = this.getString2("lastName", null);
            this.birthday = this.getString2("birthday", null);
            // The isMale key is stored in the field male.
            this.male = this.getBoolean("isMale", null);
            this.zip = this.getString2("zip", null);
            this.city = this.getString2("city", null);
            this.street = this.getString2("street", null);
            this.phoneNumber = this.getString2("phoneNumber", null);
            // phonePrefix is read as an Integer, unlike phoneNumber, which stays a String.
            this.phonePrefix = this.getInt2("phonePrefix", null);
            this.parentalConsent = this.getBoolean("parentalConsent", null);
            // securityQuestion keeps the raw nested Hashtable instead of a parsed type.
            this.securityQuestion = this.getHashtable("securityQuestion", null);
            this.hasProofOfAddress = this.getBoolean("hasProofOfAddress", null);
            this.registrationDate = this.getString2("registrationDate", null);
            // This presence check, which ignores case, guards the getHashtable call below, which
            // has no fallback argument.
            if (!this.isMissingIgnoreCase("country")) {
                // parseCountry receives this response along with the nested country table.
                this.country = ResponseParsers.parseCountry(this , this.getHashtable("country"));
            }
        }
    }

    public static final ResponseFactory factory = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new PlayerProfile(values, headers, statusCode);
        }
    };

    public Boolean newsletter;

    public Boolean newsletterSms;

    public Boolean newsletterSnailMail;

    public String firstName;

    public String lastName;

    public String birthday;

    public Boolean male;

    public String zip;

    public String city;

    public String street;

    public String phoneNumber;

    public Integer phonePrefix;

    public Boolean parentalConsent;

    public Hashtable securityQuestion;

    public Boolean hasProofOfAddress;

    public String registrationDate;

    public CountryInfo country;

}
