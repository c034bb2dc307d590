/*
 * Records each game's own big-icon flag, then picks rows 1, 2 and 0 of the icon view mode list. It
 * checks that every game is big after row 1, small after row 2, and back to its recorded flag
 * after row 0.
 */
package com.ixledor.gta.cheats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AppCheats;
import unnamed.GameInfo;
import unnamed.GameListComponent;
import unnamed.GameListModel;
import unnamed.MvcBootstrap;

/**
 * "select game icon view mode" sizes the icon of every game of the game list (big, small, or each game's own size
 * again) and has the list re-sorted.
 */
public class CheatGameListTest extends CheatsTestBase {

    @Test
    public void iconViewModeSizesEveryGame() throws Exception {
        start();
        GameListModel model = ((GameListComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(GameListComponent.COMPONENT_KEY)).getGameList();
        assertTrue("games loaded", model.getGames() != null && model.getGames().length > 0);
        // Recorded before any pick so that row 0 can be compared with each game's own size; the
        // comparison pairs entries by their index into getGames().
        boolean[] own = new boolean[model.getGames().length];
        for (int i = 0; i < own.length; i++) own[i] = model.getGames()[i].isBigIcon();
        openCheats();

        // Row 1 is the BIG mode, as the next assertion checks; row 2 makes every icon small, and
        // row 0 restores each game's own size.
        pick(cheatsId("LIST_GAME_ICONS"), 1);
        assertEquals(AppCheats.IconViewMode.BIG, cheats.getGameIconViewMode());
        for (GameInfo game : model.getGames()) assertTrue(game.isBigIcon());
        pick(cheatsId("LIST_GAME_ICONS"), 2);
        for (GameInfo game : model.getGames()) assertFalse(game.isBigIcon());
        pick(cheatsId("LIST_GAME_ICONS"), 0);
        for (int i = 0; i < own.length; i++) assertEquals(own[i], model.getGames()[i].isBigIcon());
    }
}
