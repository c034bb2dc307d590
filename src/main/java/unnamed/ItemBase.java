/*
 * Abstract subclass of ItemFactory that adds no members.
 */
package unnamed;

public abstract class ItemBase extends ItemFactory {
}
