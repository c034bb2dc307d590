package unnamed;

/**
 * View tags of the secondary (non-game) screens: the cheat elements overlay looks its container up
 * by this tag in every state that is not a game state.
 */
public class SecondaryViewTags {
    public static final int CONTAINER_CHEAT_ELEMENTS = IdGenerator.nextId();
}
