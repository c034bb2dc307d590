package unnamed;

/**
 * Turns any value, together with its slot, into an int.
 */
public interface ValueMapper {

    /**
     * Maps a value into an int. The input can be any Object while the output must be an int.
     * @param value to be mapped
     * @return mapping result
     */
    public int map(Object value, int slot);

}
