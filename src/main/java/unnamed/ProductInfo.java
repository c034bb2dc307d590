package unnamed;

/**
 * price may be null; typeId, percentage and durationInMinutes default to 0.
 */
public class ProductInfo {
    public String id;
    public Double price;
    public int typeId;
    public int percentage;
    public int durationInMinutes;
}
