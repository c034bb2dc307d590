package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Task that gathers the store keys for coinpacks, boosters and series names, fetches all their
 * prices in one request and stores them in the model.
 */
class ShopPriceLoader extends VoidTask
{
    final CoinShopComponent shop;
    final CoinShopModel model;
    final List itemKeys;

    ShopPriceLoader(final CoinShopComponent coinShop, final CoinShopModel model, final List itemKeys)
    {
        this.shop = coinShop;
        this.model = model;
        this.itemKeys = itemKeys;
    }

    @Override
    public void process(final Object value)
    {
        // resolves shop items to their keys
        final ShopItemKeyResolver keyResolver = new ShopItemKeyResolver(this);

        // map coinpacks to their key
        final List shopItemKeys = CollectionUtils.map(model.getCoinpacks(), keyResolver);

        // map boosters to their key
        final List boosterKeys = CollectionUtils.map(model.getBoosters(), keyResolver);

        // map the series
        final List seriesKeys = CollectionUtils.map(itemKeys, new ShopNameKeyResolver(this));

        // all of this becomes a new list
        final List queryKeys = new ArrayList(shopItemKeys);
        // The key order is coinpacks, boosters, then series. Duplicates are kept, and an item with
        // no id adds a null key.
        queryKeys.addAll(boosterKeys);
        queryKeys.addAll(seriesKeys);

        // load the shop prices
        shop.fetchShopPrices(queryKeys).setSuccessHandler(new ShopPriceMapCollector(this)).setErrorHandler(new ShopLoadErrorForwarder(this)).start();
    }
}
