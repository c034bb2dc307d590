package unnamed;

/**
 * Plain holder, and no field is checked or defaulted here.
 */
public class CurrencyInfo
{
    public String isoCode;
    public String name;
    public String symbol;
    public String format;
}
