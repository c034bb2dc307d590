/*
 * Holds a public mutable int and reports itself available on every isAvailable call.
 */
package unnamed;

public class ValidIntHolderThree implements Availability {

    public int value;


    public ValidIntHolderThree(int value) {
        this.value = value;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
