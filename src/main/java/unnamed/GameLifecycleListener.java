/*
 * Callbacks for the game's start, stop, pause, resume and destroy stages.
 */
package unnamed;

public interface GameLifecycleListener {
	public void onStart();
	public void onStop();
	public void onPause();
	public void onResume();
	public void onDestroy();
}
