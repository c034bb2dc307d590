package unnamed;

public class CountryInfo extends CodeAndMessage
{
    public String href;
    public String countryCode;
    public String countryName;
    public String iso3;
    public Integer minAgeToRegister;
    public Integer minAgeNoParentalConsent;
    public Integer phoneCallCode;

    @Override
    public String toString()
    {
        // Only iso3 is printed, and the other fields are left out.
        return "CountryInfo - code: " + this.iso3;
    }

}
