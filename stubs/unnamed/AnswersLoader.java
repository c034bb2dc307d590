package unnamed;

import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Crashlytics Answers kit loader (as the code names it): the logger it creates
 * builds each event and keeps it, since there is no Answers service.
 */
public class AnswersLoader implements AnswersEventLogger {
    public final List<CustomEvent> events = new ArrayList<>();

    public static AnswersEventLogger create() { return new AnswersLoader(); }

    @Override
    public void logEvent(EventBuilder event) { events.add(event.build()); }
}
