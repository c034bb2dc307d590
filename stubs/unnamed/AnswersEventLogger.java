package unnamed;

/** Stand-in for Crashlytics Answers' optional event logger interface (as the code names it). */
public interface AnswersEventLogger {
    void logEvent(EventBuilder event);
}
