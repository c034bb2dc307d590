package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * The push service no longer knows the device (901): the SDK forgets its device id and holds its requests instead of
 * sending them to a service that refuses them.
 */
public class PushDeviceDroppedTest extends PushSdkTestBase {

    @Test
    public void unknownDeviceAnswerHoldsTheRequestsAndDropsTheDeviceId() throws Exception {
        register(builder());
        ConnectionManager.getInstance().sendEvent("level_up", "", "");
        waitFor(() -> events("level_up") == 1);

        synchronized (server.push) { server.push.devices.clear(); }
        ConnectionManager.getInstance().sendEvent("bonus_collected", "", "");
        waitFor(() -> PushPrefs.getServerDeviceId(app).isEmpty());
        assertFalse(ConnectionManager.getInstance().isEnabled());

        ConnectionManager.getInstance().sendEvent("game_started", "", "");
        Thread.sleep(500);
        assertEquals("held, not sent", 0, events("game_started"));
        assertTrue(server.push.devices.isEmpty());
    }

    private int events(String name) {
        synchronized (server.push) {
            int n = 0;
            for (JsonObject e : server.push.events) if (name.equals(e.has("event") ? e.get("event").getAsString() : null)) n++;
            return n;
        }
    }
}
