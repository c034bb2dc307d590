/*
 * When processed, asks the shop data source's resources for the store items of every key, and lets
 * ShopPriceResponseHandler finish this task with a price map or a failure.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;

class ShopPriceFetcher extends ResultTask<HashMap<String, CoinShopModel.PriceInfo>>
{
    final CoinShopComponent shop;
    final List itemKeys;

    ShopPriceFetcher(final CoinShopComponent coinShop, final List itemKeys)
    {
        super();
        this.shop = coinShop;
        this.itemKeys = itemKeys;
    }

    @Override
    public void process(final Object value)
    {
        // now fetch for all
        shop.shopDataSource.getResources().getStoreItems((String[])itemKeys.toArray(new String[0]), new ShopPriceResponseHandler(this), null);
    }
}
