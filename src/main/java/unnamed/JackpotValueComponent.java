/*
 * Displays a jackpot value label for a lobby list entry, resolving its game from the first id in
 * the supplied list.
 */
package unnamed;

import java.util.List;

public class JackpotValueComponent extends ComponentWidget<GameListComponent, ScreenContext> {
	public static final int LABEL_JACKPOT_VALUE = IdGenerator.nextId();
	private final GameInfo jackpot;

	JackpotValueComponent(StateBase state, ControllerFacade controller, GameListComponent component, NamedIntList namedIntList) {
		super(state, controller, component);
		List ids = namedIntList.getNumbers();
		// This is the game whose id comes first in the list, or null when the list is empty or no
		// game has that id.
		this.jackpot = (ids.size() > 0 ? component.getModels().getListModel().getGameById(((Integer) ids.get(0)).intValue()) : null);
	}

	@Override
	public void initialize() {
		super.initialize();
		// A placeholder text is shown.
		this.getView().setPageTitle(LABEL_JACKPOT_VALUE, "---,---");
		this.getPublisher().setVisible(LABEL_JACKPOT_VALUE, true);
	}
}
