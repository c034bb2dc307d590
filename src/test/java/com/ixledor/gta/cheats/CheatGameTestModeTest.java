/*
 * Before any test runs, copies the data directory to a temporary one and appends one game, id 120,
 * to both lobby-slots.json and games.json, tagged InTest. It then sets the standin.data property
 * to the copy's path. The test checks that the lobby lists ten games without 120, only 120 after
 * the test-mode checkbox is ticked and the cheats closed, and the ten again after unticking, while
 * the model holds eleven games throughout. The ids helper reads the lobby's ordered list, so the
 * checks see what is listed, not what is loaded.
 */
package com.ixledor.gta.cheats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonex.app.mvc.components.states.StatePopupBase;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import unnamed.GameInfo;
import unnamed.GameListComponent;
import unnamed.GameListModel;
import unnamed.LobbyListItem;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;

/**
 * "Game Test Mode" (CHECKBOX_GAME_LIST_FROM_INDEX_JSON): the lobby lists the games of the asset host's index.json
 * that the game collection tags InTest instead of the released ones, and back when it is unticked. The stand-in's
 * data get one more slot in index.json, tagged InTest in the collection.
 */
public class CheatGameTestModeTest extends CheatsTestBase {
    /**
     * Used as both the slot's ID and the game's NrgsId, so the two new entries describe one game;
     * the lobby's listed ids are compared against it.
     */
    private static final int TEST_GAME = 120;

    @BeforeClass
    public static void aGameInTest() throws Exception {
        // The copy is edited, so the original data files stay unchanged.
        Path from = Path.of("stubs/standin/server/data"), to = Files.createTempDirectory("standin-data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (!Files.isDirectory(f)) {
                    // Files.walk yields files in nested directories, and Files.copy needs the
                    // parent directory to exist.
                    Files.createDirectories(to.resolve(from.relativize(f)).getParent());
                    Files.copy(f, to.resolve(from.relativize(f)));
                }
            }
        }
        JsonObject index = JsonParser.parseString(Files.readString(to.resolve("lobby-slots.json"))).getAsJsonObject();
        JsonArray slots = index.getAsJsonArray("Slots");
        // deepCopy of the last slot gives the new entry every field the others carry, without
        // changing the entry still in the array.
        JsonObject slot = slots.get(slots.size() - 1).getAsJsonObject().deepCopy();
        slot.addProperty("ID", TEST_GAME);
        // One past the current count: with ten slots the new one is "11".
        slot.addProperty("Slot", String.valueOf(slots.size() + 1));
        slot.addProperty("shortID", "testslot");
        slot.addProperty("iconName", "Test Slot");
        slots.add(slot);
        Files.writeString(to.resolve("lobby-slots.json"), index.toString());
        JsonArray games = JsonParser.parseString(Files.readString(to.resolve("games.json"))).getAsJsonArray();
        JsonObject game = games.get(games.size() - 1).getAsJsonObject().deepCopy();
        game.addProperty("GameName", "Test Slot");
        game.addProperty("NrgsId", TEST_GAME);
        // Replaces the copied tags with slots plus InTest, the tag that test mode selects.
        game.add("Tags", JsonParser.parseString("[{\"Type\": \"slots\"}, {\"Type\": \"InTest\"}]"));
        games.add(game);
        Files.writeString(to.resolve("games.json"), games.toString());
        // Set in @BeforeClass, so it is in place before the test starts the app.
        System.setProperty("standin.data", to.toString());
    }

    @Test
    public void testModeListsTheGamesInTest() throws Exception {
        enterLobby();
        GameListModel model = ((GameListComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(GameListComponent.COMPONENT_KEY)).getGameList();
        // The list fills asynchronously, so the test waits for it rather than asserting.
        waitUntil("the released games listed", () -> ids(model).size() == 10);
        assertFalse(ids(model).contains(TEST_GAME));

        // Ticked, then the cheats closed: back in the lobby, only the game in test.
        openCheats();
        tapInRow(cheatsId("CHECKBOX_GAME_LIST_FROM_INDEX_JSON"));
        assertTrue(cheats.isShowGamesInTest());
        // Closing the cheats returns to the lobby, where the listed games change.
        tapInRow(StatePopupBase.BUTTON_CLOSE);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        waitUntil("only the game in test listed", () -> ids(model).equals(List.of(TEST_GAME)));

        openCheats();
        tapInRow(cheatsId("CHECKBOX_GAME_LIST_FROM_INDEX_JSON"));
        tapInRow(StatePopupBase.BUTTON_CLOSE);
        waitUntil("the released games again", () -> ids(model).size() == 10 && !ids(model).contains(TEST_GAME));
        // The model still holds all eleven games; only the listed ten exclude the game in test.
        assertEquals(11, model.getGames().length);
    }

    /** The ids of the games the lobby lists, in order. */
    private static List<Integer> ids(GameListModel model) {
        // An empty list is returned when the ordered list is null, so the waits above keep
        // polling.
        List<Integer> ids = new ArrayList<>();
        LobbyListItem[] items = model.getOrderedGames();
        // Only GameInfo items count; other lobby list items are skipped, and each id is taken from
        // getDefaultValue.
        if (items != null) for (LobbyListItem i : items) if (i instanceof GameInfo) ids.add(((GameInfo) i).getDefaultValue());
        return ids;
    }
}
