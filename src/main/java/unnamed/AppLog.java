package unnamed;

/**
 * The app log under the name most callers use: {@link LogFacade}, whose static info/error it inherits.
 */
public class AppLog extends LogFacade {
}
