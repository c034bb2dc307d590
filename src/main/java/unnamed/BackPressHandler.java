/*
 * Callbacks that handle a back press and finish an activity for a sub-screen index.
 */
package unnamed;

public interface BackPressHandler {
	public boolean onBackPressed(int subScreenIndex);
	public void finishActivity(int subScreenIndex);
}
