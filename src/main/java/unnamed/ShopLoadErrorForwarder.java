/*
 * Passes a failed price fetch, value and message unchanged, to ShopPriceLoader.onFailure, so the
 * loader task fails as well.
 */
package unnamed;

class ShopLoadErrorForwarder implements ValueCallback
{
    final ShopPriceLoader loader;

    ShopLoadErrorForwarder(final ShopPriceLoader shopPriceLoader)
    {
        loader = shopPriceLoader;
    }

    @Override
    public void onValue(final Object value, final String error)
    {
        loader.onFailure(value, error);
    }
}
