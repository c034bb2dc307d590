package com.ixledor.gta;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.ixledor.gta.app.states.StateConsentReminder;
import com.ixledor.gta.app.states.StateDailyBonus;
import com.ixledor.gta.app.states.StateDailyBonusConfirmation;
import com.ixledor.gta.app.states.StateGenericBonus;
import com.ixledor.gta.app.states.StateValuePicker;
import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateUserLogin;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;
import com.rennonex.app.mvc.states.StateMachine;
import com.rennonex.app.mvc.views.ViewBase;
import com.rennonex.downloader.base.DownloaderService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.StateBase;
import unnamed.StorageManager;
import unnamed.VipMessageBoxState;

/**
 * Runs the app from its start against a stand-in server on a free port: config copies in the
 * app's storage point the backends at it, MainActivity is built, and the looper is idled while
 * the program runs. {@link #startAsGuest()} plays as guest on the welcome screen up to the lobby.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land-xhdpi")
public abstract class AppTestBase {
    protected StandInServer server;
    protected MainActivity activity;
    /** The activity as the system drives it (see {@link #homeAndBack}). */
    protected org.robolectric.android.controller.ActivityController<MainActivity> system;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"apiconfig.json", "appconfig.json"}) {
            String text = new String(app.getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8);
            Files.write(new File(StorageManager.getStorageDir(), name).toPath(),
                    text.replace("127.0.0.1:8765", "127.0.0.1:" + server.port()).getBytes(StandardCharsets.UTF_8));
        }
        // The host's setting: the push SDK's server, read when the app's first activity connects.
        System.setProperty("xtremepush.server_url", server.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's part: the game downloader service is bound by the app core.
        Intent downloader = new Intent(app, DownloaderService.class);
        Service service = Robolectric.buildService(DownloaderService.class, downloader).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(downloader, downloader.getComponent(), service.onBind(downloader));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app; the startup sequence runs until the welcome screen shows. */
    protected void start() {
        start(null);
    }

    /** Starts the app from this intent of MainActivity (a launcher shortcut, a link); null: the plain start. */
    protected void start(Intent intent) {
        // The host's part: a shown window has the focus (the app enables its ads on it).
        system = Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true);
        activity = system.get();
        assertNotNull("the app core is built", MvcBootstrap.getInstance());
        waitForState(LoginComponent.StateIds.WELCOME);
    }

    /** Starts the app and taps "play as guest": the guest account is made and the lobby shows. */
    protected void startAsGuest() {
        start();
        tap(StateWelcome.BUTTON_GUEST);
        // The lobby may at once open a popup from its queue (daily bonus) over itself, or the wheel opens before it.
        waitUntil("the lobby", () -> machine().isStateActive(LobbyNavigator.StateKeys.LOBBY)
                || machine().getCurrentState() instanceof StateDailyBonus);
    }

    /**
     * Starts the app and logs in on the welcome screen as the user does: LOGIN, nickname and password typed, tapped.
     * Returns once the lobby is in the state stack (the daily wheel may open before it), or the login is refused (a
     * message box over the login screen).
     */
    protected void logIn(String nickname, String password) {
        start();
        tapAt(view(StateWelcome.BUTTON_LOGIN));
        waitForState(LoginComponent.StateIds.LOGIN);
        type(StateUserLogin.INPUTFIELD_NICKNAME, nickname);
        type(StateUserLogin.INPUTFIELD_PASSWORD, password);
        tapAt(view(StateUserLogin.BUTTON_LOGIN));
        waitUntil("the lobby or the login refused", () -> machine().isStateActive(LobbyNavigator.StateKeys.LOBBY)
                || machine().getCurrentState() instanceof StateDailyBonus
                || machine().getCurrentState().getStateId() == VipMessageBoxState.StateIds.MESSAGE_BOX);
    }

    /** Plays as guest and closes the popups that the lobby opens from its queue, until the lobby is on top. */
    protected void enterLobby() {
        startAsGuest();
        closeLobbyPopups();
    }

    /**
     * The user presses home and, once whileAway has happened, taps the app's launcher icon: the activity stops behind
     * the launcher and comes back. The app hears it through the process lifecycle, whose provider the test creates
     * before start() (Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class)).
     */
    protected void homeAndBack(Runnable whileAway) {
        system.pause().windowFocusChanged(false).stop();
        idle(1000); // the process counts as in the background 700 ms after its last activity stopped
        whileAway.run();
        system.restart().resume().windowFocusChanged(true);
    }

    /** Closes the popups that the lobby opens from its queue over itself, as a user does, until the lobby is on top. */
    protected void closeLobbyPopups() {
        java.util.Set<StateBase> closed = new java.util.HashSet<>();
        waitUntil("the lobby on top", () -> {
            StateBase s = machine().getCurrentState();
            if (s.getStateId() == LobbyNavigator.StateKeys.LOBBY) return s.openVideoAd();
            if (!s.openVideoAd() || s.getStateId() == LobbyNavigator.StateKeys.PREPARE_LOBBY || closed.contains(s)) return false;
            Integer id = s instanceof StateDailyBonus ? (Integer) StateDailyBonus.BUTTON_SKIP
                    : s instanceof StateDailyBonusConfirmation ? (Integer) StateDailyBonusConfirmation.BUTTON_COLLECT
                    : s instanceof StateGenericBonus ? (Integer) StateGenericBonus.BUTTON_CLAIM
                    : s instanceof StateMessageBox ? (Integer) StateMessageBox.BUTTON_OPT1
                    : s instanceof StateConsentReminder ? (Integer) StateConsentReminder.BUTTON_CONSENT_LATER : closeButton(s);
            closeOnce(closed, s, id);
            return false;
        });
    }

    /**
     * Closes this popup once, as the user does: a tap on its button with this id once the button shows (until then
     * nothing), back where it has none; the popup goes into the closed ones.
     */
    protected void closeOnce(java.util.Set<StateBase> closed, StateBase s, Integer id) {
        View button = id == null ? null : shownView(id);
        if (id != null && button == null) return; // its button is not shown yet
        closed.add(s);
        if (button != null) tapAt(button);
        else activity.onBackPressed();
    }

    /** The id of the state's close button (X), if it has one. */
    private static Integer closeButton(StateBase s) {
        try {
            return s.getClass().getField("BUTTON_CLOSE").getInt(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    protected StateMachine machine() {
        return MvcBootstrap.getInstance().getStateMachine();
    }

    /** Idles the looper until the current state has this id; fails after about 20 s. */
    protected StateBase waitForState(int stateId) {
        waitUntil("state " + stateId, () -> {
            StateBase s = machine().getCurrentState();
            return s != null && s.getStateId() == stateId;
        });
        return machine().getCurrentState();
    }

    protected void waitUntil(String what, BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) return;
            drawFrame();
            idle(20);
        }
        StateBase s = machine().getCurrentState();
        java.util.List<String> calls;
        synchronized (server.nrgs.received) { calls = new java.util.ArrayList<>(server.nrgs.received); }
        fail("waited for " + what + "; current state " + (s == null ? null : s.getStateId() + " " + s.getClass().getSimpleName())
                + "; server calls " + calls);
    }

    /** The shown view of the current screens tagged with this widget id (code-built screens tag their views so), once it shows. */
    protected View view(int id) {
        waitUntil("a view with id " + id + " on screen", () -> shownView(id) != null);
        return shownView(id);
    }

    /** The shown view tagged with this widget id, or null. */
    protected static View shownView(int id) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = find(wm.getRootView(name), id);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, int id) {
        if (!v.isShown()) return null;
        if (Integer.valueOf(id).equals(v.getTag()) && (v instanceof EditText || v.isClickable())) return v;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The texts on screen. */
    protected static java.util.List<String> shownTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (TextView v : shownTextViews()) texts.add(String.valueOf(v.getText()));
        return texts;
    }

    /** The shown text views of the shown windows. */
    protected static java.util.List<TextView> shownTextViews() {
        java.util.List<TextView> views = new java.util.ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) collect(wm.getRootView(name), views);
        return views;
    }

    /** The first shown text view that shows this text. */
    protected static TextView shownTextView(String text) {
        return shownTextViews().stream().filter(t -> text.contentEquals(t.getText())).findFirst().get();
    }

    private static void collect(View v, java.util.List<TextView> views) {
        if (!v.isShown()) return;
        if (v instanceof TextView) views.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), views);
    }

    /** Draws the shown windows once, as the display does each frame (the code-drawn animations step in onDraw). */
    protected void drawFrame() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                        android.graphics.Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** The screen as the display shows it: the shown windows drawn over each other (pixels need the native graphics mode). */
    protected static android.graphics.Bitmap screen() {
        android.graphics.Bitmap frame = null;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root.getWidth() == 0 || root.getHeight() == 0) continue;
            if (frame == null) frame = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(frame));
        }
        return frame;
    }

    /** The pixels of the text's colour that the screen shows on the text's first line, where the view is in sight (0: covered, clipped or 0 px). */
    protected static int shownTextPixels(TextView t) {
        android.graphics.Bitmap own = android.graphics.Bitmap.createBitmap(Math.max(1, t.getWidth()), Math.max(1, t.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        t.draw(new android.graphics.Canvas(own));
        java.util.Map<Integer, Integer> colours = new java.util.HashMap<>();
        for (int y = 0; y < own.getHeight(); y++) for (int x = 0; x < own.getWidth(); x++) if (own.getPixel(x, y) >>> 24 == 255) colours.merge(own.getPixel(x, y), 1, Integer::sum);
        if (colours.isEmpty()) return 0;
        int colour = java.util.Collections.max(colours.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
        android.graphics.Rect line = new android.graphics.Rect(), shown = new android.graphics.Rect();
        t.getLineBounds(0, line);
        int[] at = new int[2];
        t.getLocationInWindow(at);
        line.offset(at[0], at[1]);
        if (!t.getGlobalVisibleRect(shown) || !shown.intersect(line)) return 0;
        android.graphics.Bitmap screen = screen();
        int n = 0;
        for (int y = Math.max(0, shown.top); y < Math.min(screen.getHeight(), shown.bottom); y++)
            for (int x = Math.max(0, shown.left); x < Math.min(screen.getWidth(), shown.right); x++) if (screen.getPixel(x, y) == colour) n++;
        return n;
    }

    /** The pending (enqueued) work of this unique name, or null. */
    protected static androidx.work.WorkInfo enqueuedWork(String work) {
        try {
            for (androidx.work.WorkInfo info : androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(work).get())
                if (info.getState() == androidx.work.WorkInfo.State.ENQUEUED) return info;
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The system's job scheduler once the reminder's delay is over: it runs the work as last set (a refresh of the bonus
     * sets it anew, replacing the earlier one) until the reminder's notification shows.
     */
    protected void runReminder(String work, int notificationId) {
        android.app.NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        java.util.Set<java.util.UUID> started = new java.util.HashSet<>();
        waitUntil("the reminder is shown", () -> {
            androidx.work.WorkInfo pending = enqueuedWork(work);
            if (pending != null && started.add(pending.getId()))
                androidx.work.impl.WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).startWork(pending.getId().toString());
            return shadowOf(notifications).getNotification(notificationId) != null;
        });
    }

    /** Waits until the current screen takes input (its in-transition is over and it is not busy). */
    protected void waitForInput() {
        waitUntil("input accepted", () -> machine().getCurrentState() != null && machine().getCurrentState().openVideoAd());
    }

    /** Types into the input field with this widget id, as the user does. */
    protected void type(int id, String text) {
        waitForInput();
        ((EditText) view(id)).setText(text);
        idle(20);
    }

    /** Taps the shown button with this widget id with a finger where it is drawn, as the user does. */
    protected void tap(int id) {
        waitForInput();
        tapAt(view(id));
    }

    /** A view of the app's takes taps only while its own screen takes input (ViewBase's gate): the user waits for that. */
    private void waitForScreenOf(View v) {
        if (shadowOf(v).getOnClickListener() instanceof ViewBase) {
            ViewBase owner = (ViewBase) shadowOf(v).getOnClickListener();
            waitUntil("the view's screen taking input", () -> owner.getScreen().openVideoAd());
        }
    }

    /** Taps this row of the shown value picker: its rows (a button over each) fill the scroll panel laid just before the list's view. */
    protected void tapPickerRow(int row) {
        View list = activity.getWindow().getDecorView().findViewWithTag(StateValuePicker.LIST_VALUES);
        ViewGroup popup = (ViewGroup) list.getParent();
        tapAt(((ViewGroup) ((ViewGroup) popup.getChildAt(popup.indexOfChild(list) - 1)).getChildAt(0)).getChildAt(row));
    }

    /** A finger's tap at the middle of this view once the screen has settled, dispatched to its window as the screen does: whatever lies on top there gets it. */
    protected void tapAt(View v) {
        idle(1000);
        waitForInput();
        waitForScreenOf(v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        tapAt(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** A finger's tap at (x, y) of this view (a window's root takes window points). */
    protected void tapAt(View target, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // up before the looper runs: an idle there may draw frames past the long-press timeout (see LobbyTestBase.touch)
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(20);
    }

    /** The user drags the list this view lies in up until the view is whole in sight, then taps it there. */
    protected void scrollToAndTap(View v) {
        View list = v;
        while (!list.canScrollVertically(1) && list.getParent() instanceof View) list = (View) list.getParent();
        android.graphics.Rect shown = new android.graphics.Rect();
        int[] at = new int[2];
        for (int drags = 0; drags < 5 && !(v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight()); drags++) {
            list.getLocationInWindow(at);
            drag(list.getRootView(), at[0] + list.getWidth() / 2f, at[1] + list.getHeight() * 0.9f, at[0] + list.getWidth() / 2f, at[1] + list.getHeight() * 0.1f);
            idle(1000);
        }
        tapAt(v);
    }

    /** A finger drawn over this window's root from (x1, y1) to (x2, y2) in ten steps and lifted there: a list dragged along. */
    protected void drag(View root, float x1, float y1, float x2, float y2) {
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            idle(30);
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    i < 10 ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
    }

    protected void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
