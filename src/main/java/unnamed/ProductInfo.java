package unnamed;

/**
 * price may be null; minValue, maxValue and step default to 0.
 */
public class ProductInfo {
    public String name;
    public Double price;
    public int minValue;
    public int maxValue;
    public int step;
}
