package unnamed;

public interface IndexPredicate {

    /**
     * Tests one int index; what true means is up to each implementation.
     */
    public boolean test(int index);

    /** Callers' name: the editor of field index finished (IME action done). */
    default boolean onEditorAction(int index) { return test(index); }

}
