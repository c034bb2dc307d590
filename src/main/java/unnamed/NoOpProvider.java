package unnamed;

/**
 * Implements LobbyListItem and adds no members of its own.
 */
public class NoOpProvider implements LobbyListItem {
}
