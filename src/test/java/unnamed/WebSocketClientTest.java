/*
 * Points the socket client at a port with no listener, so its first connect reports an error. It
 * then starts StandInServer on that port and waits for the retry to open a socket on the hub. A
 * pushed message of type 27 must reach the listener as a LeaderBoardStartedMessage holding 301.
 * After disconnect the hub counts no open socket, and none comes back within 1.5 s. Events go into
 * a CopyOnWriteArrayList so the test can scan it while entries are added.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The mobile-core socket client (WebSocketClient over SignalRConnector) against the stand-in's socket hub. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebSocketClientTest {
    private StandInServer server;
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Polls every 50 ms, at most 200 times (about 10 s), then checks once more and fails with the
     * name of what it awaited.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(50);
        if (!done.getAsBoolean()) fail("waited for " + what);
    }

    @Test
    public void failedConnectIsRetriedAfterTheDelayThenMessagesArriveUntilDisconnect() throws Exception {
        // Borrows a port number from a server that is stopped at once. Nothing listens there when
        // the client first connects.
        StandInServer gone = StandInServer.start(0);
        int port = gone.port();
        gone.stop();
        SocketConnection connection = new SocketConnection(new MessageFactory(), new WebSocketListener() {
            public void onOpen() { events.add("open"); }
            public void onMessage(Availability message) { events.add(message); }
            public void onError(String error) { events.add("error"); }
            public void onClose() { events.add("close"); }
        });
        WebSocketClient socket = new WebSocketClient("ws://127.0.0.1:" + port + "/mobilecore/signalr",
                new SignalRConnector(false, TransportType.LONGPOLLING, 1, 3), connection, 1, true);

        socket.connect(EventPayloads.userParams("42"), "42");
        await("the failed connect", () -> events.contains("error"));
        // Started only after the error has been seen, so the connection that opens next can only
        // come from a retry.
        server = StandInServer.start(port);
        await("the reconnect", connection::isConnectedAndOpen);
        assertEquals(1, server.sockets.open("mobilecore"));

        // push is expected to return 1, the one socket open for user 42.
        assertEquals(1, server.sockets.push("mobilecore", "42", JsonParser.parseString("{\"type\":27,\"message\":301}")));
        await("the race start message", () -> events.stream().anyMatch(e -> e instanceof LeaderBoardStartedMessage));
        LeaderBoardStartedMessage started = (LeaderBoardStartedMessage) events.stream().filter(e -> e instanceof LeaderBoardStartedMessage).findFirst().get();
        assertEquals(Collections.singletonList(301), started.values);

        socket.disconnect();
        await("the close", () -> events.contains("close"));
        assertEquals(0, server.sockets.open("mobilecore"));
        // Waits well past the retry that followed the failed connect. A disconnect asked for by
        // the client must not be retried the same way.
        Thread.sleep(1500);
        assertTrue("no reconnect after a disconnect", !connection.isConnectedAndOpen() && server.sockets.open("mobilecore") == 0);
    }
}
