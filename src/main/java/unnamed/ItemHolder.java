/*
 * Getter and setter pair for the ScreenComponent an object holds.
 */
package unnamed;

public interface ItemHolder {

    ScreenComponent getItem();

    void setItem(ScreenComponent item);
}
