package unnamed;

/**
 * The enter and exit hooks do nothing unless a subclass overrides them.
 */
public abstract class AbstractScreenHook {

  public abstract String getScreenName();

  public void onEnter() {
  }

  public void onExit() {
  }

  /** The lobby's name for {@link #onEnter}. */
  public void notifyEntry() {
    onEnter();
  }

}
