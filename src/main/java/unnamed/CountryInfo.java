package unnamed;

public class CountryInfo extends CodeAndMessage
{
    public String name;
    public String countryCode;
    public String countryName;
    public String code2;
    public Integer minDeposit;
    public Integer maxDeposit;
    public Integer depositStep;

    @Override
    public String toString()
    {
        // Only code2 is printed, and the other fields are left out.
        return "CountryInfo - code: " + this.code2;
    }

}
