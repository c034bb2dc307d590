/*
 * Turns a series name into a store key through buildUrl, which adds the coin prefix, or gives null
 * before init.
 */
package unnamed;

class ShopNameKeyResolver implements Function<String, String>
{
    final ShopPriceLoader loader;

    ShopNameKeyResolver(final ShopPriceLoader shopPriceLoader)
    {
        loader = shopPriceLoader;
    }

    @Override
    public String apply(final String s)
    {
        return loader.shop.buildUrl(s);
    }
}
