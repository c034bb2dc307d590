package unnamed;

/**
 * Hears the results of the coin shop's purchases: CoinShopComponent passes each result of
 * the purchase controller on to the listeners added with addListener.
 */
public interface PurchaseListener extends PurchaseResultHandler {
}
