package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

/** Sends a screen event for each value removal and keeps the codes of the last 20 removals. */
public class RecentHistoryListener implements ListChangeListener {
    private final UserAttributeTracker target;
    private Deque<Integer> recentCodes;
    
    public RecentHistoryListener(UserAttributeTracker target){
        this.target = target;
        this.recentCodes = new ArrayDeque<>();
    }

    @Override
    public void onValueInserted(String key, int code, Object value, int index) {}

    @Override
    public void onChanged(String key, int code, int index){}

    @Override
    public void onValueRemoved(String key, int code, Object value, int index) {
        // Only value removals produce a screen event; the other callbacks send nothing.
        target.sendEvent(TrackingEvent.Events.screen(key)); 
    }
    @Override
    public void onInserted(String key, int code, int index) {}

    @Override
    public void onRemoved(String key, int code, int index) {
        // The newest code goes first; when a 21st arrives the oldest is dropped, so at most 20
        // remain.
        recentCodes.addFirst(code);
        if(recentCodes.size() > 20){
            recentCodes.removeLast();
        }
    }
}
