/*
 * Currency description: a link, a code, a name and a display symbol.
 */
package unnamed;

public class CurrencyInfo
{
    public String href;
    public String code;
    public String name;
    public String symbol;
}
