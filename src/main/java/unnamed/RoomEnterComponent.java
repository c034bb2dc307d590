/*
 * Renders a lobby room entry with its label and an enter button; pressing the button switches the
 * list state's category to this room.
 */
package unnamed;

public class RoomEnterComponent extends ComponentWidget<GameListComponent, ScreenContext>
		implements ValueListener {
	public static final int LABEL_ROOM = IdGenerator.nextId();
	public static final int BUTTON_ENTER = IdGenerator.nextId();
	private SlotGroup room;

	RoomEnterComponent(StateBase state, ControllerFacade controllerFacade,
			GameListComponent component, SlotGroup slotGroup) {
		super(state, controllerFacade, component);
		this.room = slotGroup;
	}

	@Override
	public void initialize() {
		super.initialize();
		ControllerFacade controller = this.getFacade();
		controller.setPageTitle(LABEL_ROOM, room.getLabel());
		controller.logMessage(BUTTON_ENTER, this.getEnterButtonText(), null);
		this.getPublisher().setVisible(LABEL_ROOM, true);
		controller.getNavigation().addListener(this);
	}

	String getEnterButtonText() {
		// For example, a room with three values shows the localized "loc_room_enter" text followed
		// by " (3)".
		return this.getString("loc_room_enter") + " (" + this.room.getValues().size() + ")";
	}

	@Override
	public void onValueChanged(int id) {
		// Any value event switches the category, whatever its id; nothing happens when no list
		// state is found.
		GameListState state =
				GameListUseCases.findListState(this.getState());
		if(state != null) {
			state.setCategory(this.room);
		}

	}
}
