package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the mobile-core socket for at-play data (challenges, leaderboards). A request made while the
 * socket is not open waits, and the waiting requests go out together, merged per debug environment,
 * once the socket opens. The answers arrive on the event bus as AtPlayResponse.
 */
public class GameClient implements ValueObserver<Availability> {

    private final GameContext context;
    private final List<Map<String, Object>> pending = new ArrayList<Map<String, Object>>();

    public GameClient(GameContext context) {
        this.context = context;
        context.getEventBus().subscribe(this);
    }

    public void load(List<ChallengeEndpoint> endpoints, String userId, Integer level, List<ChallengeStatus> challengeStatuses,
                     List<TournamentStatus> tournamentStatuses, String debugEnv) {
        synchronized (pending) {
            pending.add(QueryParams.buildParams(endpoints, userId, level, challengeStatuses, tournamentStatuses, debugEnv));
        }
        if (context.getMobileCoreClient().isConnectedAndOpen()) {
            sendPending();
        }
    }

    /** The name the cheats call {@link #load} by. */
    public void send(List<ChallengeEndpoint> endpoints, String userId, Integer level, List<ChallengeStatus> challengeStatuses,
                     List<TournamentStatus> tournamentStatuses, String debugEnv) {
        load(endpoints, userId, level, challengeStatuses, tournamentStatuses, debugEnv);
    }

    @Override
    public void onChanged(Availability event) {
        if (event instanceof ValidIntHolderOne && ((ValidIntHolderOne) event).value == GameContext.SOCKET_MOBILE_CORE) {
            sendPending();
        }
    }

    private void sendPending() {
        List<Map<String, Object>> requests;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            requests = QueryParams.groupByDebugEnv(pending);
            pending.clear();
        }
        for (Map<String, Object> params : requests) {
            context.getMobileCoreSocket().send(params, ApiParams.METHOD_AT_PLAY_DATA);
        }
    }
}
