/*
 * Lobby list item pairing a name with a list of integers; the list reference is stored as given.
 */
package unnamed;

import java.util.List;

public class NamedIntList implements LobbyListItem {

    private final String name;
    private final List<Integer> numbers;

    public NamedIntList(String name, List<Integer> numbers) {

        this.name = name;
        this.numbers = numbers;
    }

    public String getName() {

        return name;
    }

    public List<Integer> getNumbers() {

        return numbers;
    }
}
