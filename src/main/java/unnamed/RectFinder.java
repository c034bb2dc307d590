/*
 * Looks up the bounds of the element carrying a given tag.
 */
package unnamed;

public interface RectFinder
{
    LayoutMetrics findRect(int targetTag, LayoutMetrics bounds);
}
