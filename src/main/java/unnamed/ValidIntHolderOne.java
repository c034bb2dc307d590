/*
 * Holds a public mutable int and reports itself available on every isAvailable call.
 */
package unnamed;

public class ValidIntHolderOne implements Availability {

    public int value;


    public ValidIntHolderOne(int value) {
        this.value = value;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
