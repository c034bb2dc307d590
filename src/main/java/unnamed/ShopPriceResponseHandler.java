/*
 * Turns the store-items response into a map from each requested key to its currency code,
 * formatted price and price, then completes the fetcher with it.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;

class ShopPriceResponseHandler implements StoreItemsCallback
{
    final ShopPriceFetcher fetcher;

    ShopPriceResponseHandler(final ShopPriceFetcher fetcher)
    {
        this.fetcher = fetcher;
    }

    @Override
    public void onStoreItems(final StoreItemsResult response)
    {
        if (response != null && response.isSuccess())
        {
            // this time, we have a direct mapping of store item key to price.
            final HashMap<String, CoinShopModel.PriceInfo> prices = new HashMap<String, CoinShopModel.PriceInfo>();
            // Only the keys that were asked for are looked up, and keys with no store item are
            // left out of the map.
            for (final String key : (List<String>)fetcher.itemKeys)
            {
                final StoreItem item = response.getItem(key);
                if (item != null)
                {
                    final CoinShopModel.PriceInfo info = new CoinShopModel.PriceInfo();
                    info.currencyCode = item.currencyCode;
                    // The formatted price shown to the user comes from the store item's title
                    // field.
                    info.formattedPrice = item.title;
                    info.price = item.price;
                    prices.put(key, info);
                }
            }
            fetcher.onSuccess(prices);
        }
        else
        {
            // A null or unsuccessful response fails the fetcher, passing the response itself as
            // the failure value.
            fetcher.onFailure(response, "no shop prices available");
        }
    }
}
