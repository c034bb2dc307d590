/*
 * State-machine message carrying one game id, dispatched by
 * GameListComponent.postItemStatesUpdate.
 */
package unnamed;

public class GameItemStatesEvent extends StateMessage{
	public final int value;
	
	public GameItemStatesEvent(int value){
		this.value = value;
	}

	public static GameItemStatesEvent create(int value) {
		return new GameItemStatesEvent(value);
	}
}
