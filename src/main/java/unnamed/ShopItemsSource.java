/*
 * Declares a source of screen controllers keyed by integer id, returned by getScreens().
 */
package unnamed;

import java.util.HashMap;

public interface ShopItemsSource
{
    HashMap<Integer, ScreenController> getScreens();
}
