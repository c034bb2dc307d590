/*
 * Maps a shop item to its store key through the loader's getItemKey; ShopPriceLoader uses it for
 * coin packs and boosters.
 */
package unnamed;

class ShopItemKeyResolver implements Function<String, ShopItem>
{
    final ShopPriceLoader loader;

    ShopItemKeyResolver(final ShopPriceLoader loader)
    {
        this.loader = loader;
    }

    @Override
    public String apply(final ShopItem item)
    {
        return loader.shop.getItemKey(item);
    }
}
