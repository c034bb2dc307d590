/*
 * Turns a game ranking into at most three shortcuts, passing aligned id, title and icon lists to
 * showShortcuts on the primary executor.
 */
package unnamed;

import java.util.Vector;

public abstract class ShortcutPublisherBase implements ResultObserver {

  static final String SHORTCUT = "shortcut";

  static final String SHORTCUT_GAME_ID = "shortcutGameId";

  @Override
  public void handleResults(GameListModel model, TaggedValue[] ranking) {

    // A null model or disabled shortcuts ends here with nothing shown; an empty ranking still
    // calls showShortcuts with empty lists.
    if (model == null || !isShortcutEnabled()) {
      return;
    }

    final Vector ids = new Vector();
    final Vector titles = new Vector();
    final Vector icons = new Vector();

    for (TaggedValue aRanking : ranking) {
      int id = aRanking.getNumber();
      String title = model.getGameTitle(id);
      String icon = model.getGameName(id);
      // Games without a name are skipped: ids 7, 9, 4, 12 with no name for 9 give "7", "4", "12",
      // and the loop stops there.
      if (icon != null) {
        ids.add(String.valueOf(id));
        titles.add(title);
        icons.add(icon);
      } else {
        continue;
      }
      if (ids.size() < 3) {
        continue;
      }
      break;
    }

    ExecutorHelper.executeOnPrimary(new Runnable() {

      @Override
      public void run() {
        showShortcuts(ids, titles, icons);
      }
    });
  }

  /**
   * abstract methods
   */

  protected abstract void showShortcuts(Vector ids, Vector titles, Vector icons);

  protected abstract boolean isShortcutEnabled();

}
