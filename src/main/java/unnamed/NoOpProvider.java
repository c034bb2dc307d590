package unnamed;

/**
 * Implements ItemHolder2 and adds no members of its own.
 */
public class NoOpProvider implements ItemHolder2 {
}
