/*
 * Runs the help desk screens under Robolectric against an HTTPS HelpDeskHandler on port 8766,
 * which records the votes, mails and chat sessions it receives. Before each test, the Sdk
 * singleton's loaded tree and ready flag are cleared and a new SupportChatLauncher is made. Tests
 * follow the activities the app asks to start: nextStarted takes the next started intent and
 * checks its class, and open builds that activity and keeps its controller for tearDown. Network
 * work finishes on other threads, so await idles the main looper while polling a condition, and
 * tap sends real touch events to the window.
 */
package com.torvanor.iagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpsServer;
import com.torvanor.iagent.activities.AnswersActivity;
import com.torvanor.iagent.activities.ChatActivity;
import com.torvanor.iagent.activities.ContactActivity;
import com.torvanor.iagent.activities.QuestionsActivity;
import com.torvanor.iagent.activities.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.HelpDeskHandler;
import unnamed.Sdk;
import unnamed.SupportChatLauncher;

/** The help desk's jobs, each started from SupportChatLauncher (the app's entry) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpDeskTest {
    /**
     * Read by the tests after the app has acted: evaluations, mails and chats hold what the app
     * sent.
     */
    HelpDeskHandler server;
    HttpsServer https;
    Application app;
    SupportChatLauncher launcher;

    @Before
    public void setUp() throws Exception {
        server = new HelpDeskHandler();
        // The port is fixed rather than free, because the certificate test builds its chat URL on
        // the same 8766.
        https = HelpDeskHandler.startHttps(8766, server);
        app = RuntimeEnvironment.getApplication();
        // Sdk.instance outlives a single test, so its topic tree and ready flag are reset first;
        // several tests treat a non-null agentContext as the sign that the tree has loaded.
        Sdk.instance.agentContext = null;
        Sdk.instance.ready = false;
        launcher = new SupportChatLauncher(app, "en");
    }

    @After
    public void tearDown() {
        // Each controller built through open(), or added by hand, is paused, stopped and destroyed
        // in the order it was opened; only then does the server stop, with no delay.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        https.stop(0);
    }

    /**
     * Filled by open() and by the locale test, and emptied only by the new instance JUnit makes
     * for each test.
     */
    final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

    <T extends Activity> T open(Class<T> type) {
        // Opens the activity the app has just requested, with the app's own intent; nextStarted
        // fails the test if that intent names another class.
        return open(type, nextStarted(type));
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Idles the main looper before each check, so that results posted from worker threads are
     * handled, and then sleeps 20 ms of wall time. A condition that is already true returns
     * without sleeping. After about 10 s, fail ends the test with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    Intent nextStarted(Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent from the queue, so each start can be taken
        // once; when none is queued, the intent is null and the next line throws instead of
        // asserting.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger's tap at the middle of this view once its window is laid out, dispatched to the window: whatever lies on top there gets it. */
    public static void tap(android.view.View v) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // For a view at (0, 200) in its window that is 400 px wide and 100 px tall, the finger
        // lands at (200, 250).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Both events go to the root view, not to v, so the window's own hit-testing picks the
        // target; the up comes 50 ms after the down on the event clock.
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on this row of the list where it is drawn, once the list has laid it out. */
    static void tapRow(ListView list, int row) throws InterruptedException {
        // Rows exist as children only once laid out; child index equals adapter position only
        // while the first shown row is position 0.
        await(() -> list.getChildCount() > row);
        tap(list.getChildAt(row));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list takes the tap as a click a moment after the finger lifts
    }

    /**
     * Topics, questions, answers and chat messages are all read from the same view id,
     * chatListview.
     */
    static ListView list(Activity activity) {
        return activity.findViewById(R.id.chatListview);
    }

    static String row(ListView list, int position) {
        // The row's text is the adapter item's toString(), or "null" for a null item.
        return String.valueOf(list.getAdapter().getItem(position));
    }

    @Test
    public void faqTreeOpensSubtopicsThenQuestions() throws Exception {
        // The process-wide default socket factory is captured before the app loads anything, and
        // the last line requires the very same object afterwards.
        javax.net.ssl.SSLSocketFactory sockets = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
        launcher.refresh();
        SearchActivity root = open(SearchActivity.class);
        ListView topics = list(root);
        await(() -> topics.getAdapter() != null);
        // The root shows three topics, Account first. Tapping it opens a SearchActivity of
        // subtopics, and its first row then starts QuestionsActivity for the context named login.
        assertEquals(3, topics.getAdapter().getCount());
        assertEquals("Account", row(topics, 0));

        tapRow(topics, 0);
        SearchActivity account = open(SearchActivity.class);
        assertEquals("Profile and e-mail", row(list(account), 1));
        tapRow(list(account), 0);
        assertEquals("login", ((unnamed.ContextNode) nextStarted(QuestionsActivity.class).getSerializableExtra("context")).contextName);
        assertSame(sockets, javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void questionsOfATopicOpenTheirAnswersAndAVoteIsSent() throws Exception {
        launcher.refresh();
        SearchActivity root = open(SearchActivity.class);
        await(() -> Sdk.instance.agentContext != null);
        // The questions screen is opened directly, with the first subtopic of the first topic from
        // the loaded tree as its context extra.
        Intent login = new Intent(app, QuestionsActivity.class).putExtra("context", Sdk.instance.agentContext.subcontexts.get(0).subcontexts.get(0));
        QuestionsActivity questions = open(QuestionsActivity.class, login);
        await(() -> list(questions).getAdapter() != null);
        assertEquals(2, list(questions).getAdapter().getCount());
        assertEquals("I forgot my password", row(list(questions), 0));

        tapRow(list(questions), 0);
        AnswersActivity answers = open(AnswersActivity.class);
        assertTrue(row(list(answers), 0).contains("Forgot password"));
        tap(answers.findViewById(R.id.thumb_up));
        // The thumb-up vote must reach the server as the evaluation "10"; the thank-you label is
        // read only after the server has it.
        await(() -> server.evaluations.size() == 1);
        assertEquals("10", server.evaluations.get(0).get("evaluation").getAsString());
        assertEquals("Thank you for your feedback!", ((android.widget.TextView) answers.findViewById(R.id.donateLabel)).getText().toString());
    }

    @Test
    public void questionWithoutAnswersAsksTheAdvisor() throws Exception {
        // No refresh here: the screen starts from a searchString extra alone, and the answer list
        // fills later, so the test waits for exactly one row.
        Intent search = new Intent(app, QuestionsActivity.class).putExtra("searchString", "coins");
        QuestionsActivity questions = open(QuestionsActivity.class, search);
        await(() -> list(questions).getAdapter() != null);
        assertEquals("My purchased coins are missing", row(list(questions), 0));
        tapRow(list(questions), 0);
        AnswersActivity answers = open(AnswersActivity.class);
        await(() -> list(answers).getAdapter().getCount() == 1);
        assertTrue(row(list(answers), 0).startsWith("Purchased coins can take"));
    }

    @Test
    public void contactFormPostsTheMailWithProfileAndAttachment() throws Exception {
        // The user id 42 must reach the mail inside its customParameters JSON string as "User
        // Id":"42".
        launcher.setProfileListener(new unnamed.ProfileListener("42", "Player1", "p1@example.com", "GTA", "store", "1.0",
                "AT", "Pixel", "de", "15", "ANDROID"));
        ContactActivity contact = open(ContactActivity.class);
        ((android.widget.EditText) contact.findViewById(R.id.email)).setText("p1@example.com");
        ((android.widget.EditText) contact.findViewById(R.id.subject)).setText("Coins");
        ((android.widget.EditText) contact.findViewById(R.id.description)).setText("My coins are gone.");

        // Granted before the tap, which must then start an activity for a result; that request is
        // answered with OK and a file URI for a temp file holding "pixels".
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(contact.findViewById(R.id.attachment_layout));
        Intent picker = shadowOf(contact).getNextStartedActivityForResult().intent;
        java.io.File file = java.io.File.createTempFile("screenshot", ".txt");
        java.nio.file.Files.writeString(file.toPath(), "pixels");
        shadowOf(contact).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));

        shadowOf(contact).clickMenuItem(R.id.action_send_contact);
        // A finishing activity marks the send as done; the server must then hold exactly one mail,
        // with the description as its message and the temp file's name as its first file's name.
        await(contact::isFinishing);
        assertEquals(1, server.mails.size());
        assertEquals("My coins are gone.", server.mails.get(0).get("message").getAsString());
        assertTrue(server.mails.get(0).get("customParameters").getAsString().contains("\"User Id\":\"42\""));
        assertEquals(file.getName(), server.mails.get(0).getAsJsonArray("files").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void liveChatStartsSendsAndStops() throws Exception {
        launcher.setLanguage("Player1");
        ChatActivity chat = open(ChatActivity.class);
        android.widget.EditText field = chat.findViewById(R.id.msgTxtFld);
        await(field::isEnabled);
        ListView messages = list(chat);
        // Four rows must arrive first; rows 2 and 3, the join notice and the greeting, are read
        // through ContextOption.label.
        await(() -> messages.getAdapter().getCount() == 4);
        assertEquals("Anna has joined the chat.", ((unnamed.ContextOption) messages.getAdapter().getItem(2)).label);
        assertEquals("Hello Player1, how can I help you?", ((unnamed.ContextOption) messages.getAdapter().getItem(3)).label);

        field.setText("I forgot my password");
        // The send action on the field must produce exactly one message in the server's only chat
        // session.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        HelpDeskHandler.Chat session = server.chats.values().iterator().next();
        await(() -> session.messages.size() == 1);
        // Five seconds of looper time let delayed main-looper work run; the list must then reach
        // six rows, the last one starting with "Tap Login".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> messages.getAdapter().getCount() == 6);
        assertTrue(((unnamed.ContextOption) messages.getAdapter().getItem(5)).label.startsWith("Tap Login"));

        // Back must end the chat: the server's session is marked stopped and the input field is
        // disabled.
        chat.onBackPressed();
        await(() -> session.stopped);
        assertFalse(field.isEnabled());
    }

    @Test
    public void searchSuggestionsFilterTheTopicTreeAndOpenTheChosenTopic() throws Exception {
        launcher.refresh();
        open(SearchActivity.class);
        await(() -> Sdk.instance.agentContext != null);
        // The prefix PROF matches "Profile and e-mail", so the provider's match ignores case;
        // column 1 holds the label and column 2 a URI opened below with ACTION_VIEW.
        android.database.Cursor cursor = app.getContentResolver().query(
                android.net.Uri.parse("content://com.torvanor.iagent.util.SearchSuggestion/search_suggest_query/PROF"), null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Profile and e-mail", cursor.getString(1));

        Intent suggestion = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(cursor.getString(2))).setClass(app, SearchActivity.class);
        open(SearchActivity.class, suggestion);
        // The SearchActivity opened from the suggestion must start QuestionsActivity, whose first
        // question belongs to the chosen topic.
        QuestionsActivity questions = open(QuestionsActivity.class);
        await(() -> list(questions).getAdapter() != null);
        assertEquals("How do I change my e-mail address?", row(list(questions), 0));
    }

    @Test
    public void typedSearchWithoutResultsShowsTheEmptyLabel() throws Exception {
        launcher.refresh();
        open(SearchActivity.class);
        await(() -> Sdk.instance.agentContext != null);
        // The query "jackpot" matches no question, so the QuestionsActivity that follows must show
        // its empty label.
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchActivity.class).putExtra(android.app.SearchManager.QUERY, "jackpot");
        open(SearchActivity.class, search);
        QuestionsActivity questions = open(QuestionsActivity.class);
        android.widget.TextView empty = questions.findViewById(R.id.empty_search_label);
        await(() -> empty.getVisibility() == android.view.View.VISIBLE);
        assertEquals("No questions found.", empty.getText().toString());
    }

    @Test
    public void localeChangeRestartsTheOpenContactForm() throws Exception {
        // A profile with only a user name; setting it starts the contact form, which is built here
        // from that very intent.
        launcher.setProfileListener(new unnamed.ProfileListener(null, "Player1", null, null, null, null, null, null, null, null, null));
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class, nextStarted(ContactActivity.class)).setup();
        started.add(controller);
        // Right after the locale broadcast, ready is still true; pausing and resuming the form
        // must then finish it, clear ready and start a new ContactActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Sdk.instance.ready);
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertFalse(Sdk.instance.ready);
        nextStarted(ContactActivity.class);
    }

    @Test
    public void chatClosesWithAnErrorWhenTheServerIsDown() throws Exception {
        // The server is down before the chat opens, so the activity must finish with the
        // unreachable toast.
        https.stop(0);
        launcher.setLanguage("Player1");
        ChatActivity chat = open(ChatActivity.class);
        await(chat::isFinishing);
        assertEquals("The help desk cannot be reached.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatClosesWithAnErrorWhenTheCertificateNamesAnotherHost() throws Exception {
        // Same port and path as the running server, with only the host name changed, so the TLS
        // host check fails and the chat must close as in the server-down case.
        unnamed.SdkConfig.chatUrl = "https://localhost:8766/chatRest/"; // the stand-in's certificate names 127.0.0.1 alone
        launcher.setLanguage("Player1");
        ChatActivity chat = open(ChatActivity.class);
        await(chat::isFinishing);
        assertEquals("The help desk cannot be reached.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
