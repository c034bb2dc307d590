/*
 * Receives the fetched prices, re-keys them by the part after the last dot, and stores them in the
 * wallet model. It then completes the loader, since the loader has no result value of its own.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

class ShopPriceMapCollector implements ValueConsumer<HashMap<String, CoinShopModel.PriceInfo>>
{
    final ShopPriceLoader loader;

    ShopPriceMapCollector(final ShopPriceLoader shopPriceLoader)
    {
        loader = shopPriceLoader;
    }

    @Override
    public void accept(final HashMap<String, CoinShopModel.PriceInfo> stringPriceInfoHashMap)
    {
        final HashMap<String, CoinShopModel.PriceInfo> prices = new HashMap<String, CoinShopModel.PriceInfo>();
        // A null result still stores an empty map, so loadCoinShopData's empty-prices check starts
        // the series loader again on its next call.
        if (stringPriceInfoHashMap != null)
        {
            copyPrices(prices, stringPriceInfoHashMap);
        }

        // we copy the values of the map into the shop prices
        loader.model.setShopItemPrices(prices);
        loader.onSuccess(null);
    }

    private void copyPrices(final Map target, final Map source)
    {
        CollectionUtils.forEach(source.keySet(), new ShopPriceMapEntryCopier(this, target, source));
    }
}
