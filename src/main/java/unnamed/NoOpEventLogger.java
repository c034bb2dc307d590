/*
 * An event logger that discards every event, used as the fallback provider.
 */
package unnamed;

class NoOpEventLogger implements AnswersEventLogger {

  public static AnswersEventLogger create() {
    return new NoOpEventLogger();
  }

  @Override
  public void logEvent(EventBuilder event) {
    // no op
  }
}
