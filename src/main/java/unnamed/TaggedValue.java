package unnamed;

/**
 * Holds a number and a label. Only the number has a getter.
 */
public class TaggedValue {
    private Integer number;
    private String label;

    /** This class encapsulates both a number and a text.
     * @param number
     * @param label
     */
    public TaggedValue(Integer number, String label) {
        this.number = number;
        this.label = label;
    }

    /**
     * @return the number of this instance.
     */
    public Integer getNumber() {
        return number;
    }
}
