package unnamed;

public interface IndexPredicate {

    /**
     * Tests one int index; what true means is up to each implementation.
     */
    public boolean test(int index);

}
