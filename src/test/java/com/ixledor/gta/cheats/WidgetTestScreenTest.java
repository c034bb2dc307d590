package com.ixledor.gta.cheats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.TextView;

import com.ixledor.gta.app.states.StateWidgetTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.LobbyNavigator;

/**
 * "Select State" WIDGET_TEST + "Trigger Screen" opens the widget test screen (StateWidgetTest drawn by
 * WidgetShowcase): its twelve tabs each show their page, and the pages' controls act.
 */
public class WidgetTestScreenTest extends CheatsTestBase {

    private static final String[] TABS = {"Misc", "Shadow/Outline", "Styles", "Text Measuring", "Hierarchy", "Inputfield",
            "lists", "grid", "click", "anims", "Thumbs", "Audio"};

    @Test
    public void twelvePagesAndTheirControls() throws Exception {
        start();
        openCheats();
        pick(cheatsId("LIST_SELECT_STATE"), Arrays.asList(cheats.getCheatStates()).indexOf("WIDGET_TEST"));
        tapInRow(cheatsId("BUTTON_TRIGGER_STATE"));
        waitForState(LobbyNavigator.StateKeys.WIDGET_TEST);
        waitForInput();

        // Each tab shows its own page only.
        for (int i = 0; i < TABS.length; i++) {
            select(i);
            for (int j = 0; j < TABS.length; j++) {
                assertEquals(TABS[i] + " shows " + TABS[j], i == j, page(j).getVisibility() == View.VISIBLE);
            }
        }

        // Misc: a click and a long press on the same button.
        select(0);
        tap(StateWidgetTest.BUTTON_LONGPRESS);
        assertEquals("NORMAL CLICK", ((TextView) view(StateWidgetTest.BUTTON_LONGPRESS)).getText().toString());
        view(StateWidgetTest.BUTTON_LONGPRESS).performLongClick();
        idle(20);
        assertEquals("LONGPRESS!", ((TextView) view(StateWidgetTest.BUTTON_LONGPRESS)).getText().toString());

        // Hierarchy: lines are added and removed.
        select(4);
        tapAt(withText("Add View").get(0));
        tapAt(withText("Add View").get(0));
        assertEquals(1, withText("line: 1").size());
        tapAt(withText("Remove View").get(0));
        assertEquals(0, withText("line: 1").size());
        assertEquals(1, withText("line: 0").size());
        tapAt(withText("Remove all views").get(0));
        assertEquals(0, withText("line: 0").size());

        // grid: picking a cell of the simple grid fills it with eight cells showing the picked index.
        select(7);
        ViewGroup cell = withText("bar").stream().map(v -> (ViewGroup) v.getParent())
                .filter(c -> c.getChildCount() == 2 && c.getChildAt(1).getTag() == null).findFirst().get();
        tapAt(cell.getChildAt(1));
        waitUntil("the picked index in eight cells", () -> withText("1").size() == 8);

        // click: the background button flashes its text colour for half a second.
        select(8);
        Button background = (Button) ((ViewGroup) page(8)).getChildAt(0);
        tapAt(background);
        assertEquals(0xFFFFFF00, background.getCurrentTextColor());
        waitUntil("the colour back", () -> background.getCurrentTextColor() == 0xFFFF0000);

        // lists: the words turn round every 5 s; Styles: the labels count every 3 s.
        select(6);
        waitUntil("the list in order", () -> firstRow().startsWith("Lorem"));
        waitUntil("the list reversed", () -> firstRow().startsWith("nonumy"));
        select(2);
        assertTrue(((TextView) tagged(StateWidgetTest.LABEL_0).get(0)).getText().toString().matches("[1-9]\\d*\\. - TextView: title"));

        // X closes the screen: back to the cheats.
        tap(StateWidgetTest.BUTTON_CLOSE);
        waitForState(LobbyNavigator.StateKeys.CHEATS);
    }

    /** The first row of the list LIST_TEST. */
    private static String firstRow() {
        List<View> rows = tagged(StateWidgetTest.TextListItem.LABEL_TEXT);
        return rows.isEmpty() ? "" : ((TextView) rows.get(0)).getText().toString();
    }

    private void select(int tab) {
        tapAt(withText(TABS[tab]).get(0));
    }

    /** The page of a tab: the container that follows the tab in the slider. */
    private View page(int tab) {
        View header = withText(TABS[tab]).get(0);
        ViewGroup slider = (ViewGroup) header.getParent();
        return slider.getChildAt(slider.indexOfChild(header) + 1);
    }

    private static List<View> withText(String text) {
        List<View> found = new ArrayList<>();
        collect(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()), found);
        return found;
    }

    private static List<View> tagged(int id) {
        List<View> found = new ArrayList<>();
        collect(v -> Integer.valueOf(id).equals(v.getTag()), found);
        return found;
    }

    private static void collect(java.util.function.Predicate<View> match, List<View> found) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) collect(wm.getRootView(name), match, found);
    }

    private static void collect(View v, java.util.function.Predicate<View> match, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (match.test(v)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), match, found);
        }
    }
}
