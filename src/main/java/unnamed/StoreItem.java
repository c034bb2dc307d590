/*
 * Product record: sku, title, price in currency units and currency code.
 */
package unnamed;

public class StoreItem {
    public String sku;
    public Double price;
    public String title;
    public String currencyCode;
}
