/*
 * Copies one price entry into the target map under the part of its key after the last dot.
 */
package unnamed;

import java.util.Map;

class ShopPriceMapEntryCopier implements ValueConsumer<String>
{
    final ShopPriceMapCollector collector;
    final Map destination;
    final Map source;

    ShopPriceMapEntryCopier(final ShopPriceMapCollector collector, final Map target, final Map source)
    {
        this.collector = collector;
        this.destination = target;
        this.source = source;
    }

    @Override
    public void accept(final String key)
    {
        // extract the key name
        final int dotIndex = key.lastIndexOf(".");
        // Keys without a dot are dropped; for example, "a.b.c" is stored under "c".
        if (dotIndex >= 0)
        {
            destination.put(key.substring(dotIndex + 1), source.get(key));
        }
    }
}
