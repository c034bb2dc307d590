/*
 * Holds a public mutable int and reports itself available on every isAvailable call.
 */
package unnamed;

public class ValidIntHolderTwo implements Availability {

    public int value;


    public ValidIntHolderTwo(int value) {
        this.value = value;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
