/*
 * State-machine message carrying one bottom hint type id, dispatched by
 * GameListComponent.postBottomHintEvent.
 */
package unnamed;

public class BottomHintEvent extends StateMessage{
	public final int value;
	
	public BottomHintEvent(int value){
		this.value = value;
	}

	public static BottomHintEvent create(int value) {
		return new BottomHintEvent(value);
	}
}
