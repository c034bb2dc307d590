package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

/** The state machine's listener: sends a screen event for each state entered and keeps the ids of the last 20 states removed. */
public class RecentHistoryListener implements StateDebugListener {
    private final UserAttributeTracker target;
    private Deque<Integer> recentCodes;
    
    public RecentHistoryListener(UserAttributeTracker target){
        this.target = target;
        this.recentCodes = new ArrayDeque<>();
    }

    @Override
    public void onResume(String key, int code, Object value, int index) {}

    @Override
    public void onPause(String key, int code, int index){}

    @Override
    public void onEnter(String key, int code, Object value, int index) {
        // Only entering a state produces a screen event; the other callbacks send nothing.
        target.sendEvent(TrackingEvent.Events.screen(key)); 
    }
    @Override
    public void onLeave(String key, int code, int index) {}

    @Override
    public void onRemove(String key, int code, int index) {
        // The newest code goes first; when a 21st arrives the oldest is dropped, so at most 20
        // remain.
        recentCodes.addFirst(code);
        if(recentCodes.size() > 20){
            recentCodes.removeLast();
        }
    }
}
