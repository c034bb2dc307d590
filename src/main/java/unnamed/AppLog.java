package unnamed;

/**
 * The app log under the name most callers use: {@link Log2}, whose static info/error it inherits.
 */
public class AppLog extends Log2 {
}
