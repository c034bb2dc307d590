/*
 * Ad placements, each with the numeric code sent as the bt parameter.
 */
package unnamed;

public enum PlacementType {
    Lobby(1),
    LevelUp(2),
    OutOfMoney(3);

    private final int value;

    PlacementType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
