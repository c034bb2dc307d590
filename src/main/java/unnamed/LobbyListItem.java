package unnamed;

/**
 * An entry of the lobby's games-and-rooms list: a game, a room, a jackpot group or a promotion tile.
 */
public interface LobbyListItem {
}
