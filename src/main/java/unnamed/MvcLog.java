/*
 * Holds one shared logger obtained from Logging for the MVC category.
 */
package unnamed;

public class MvcLog {
    public static final String MVC_LOG_CATEGORY = "MVC";
    public static LevelLogger logger = Logging.getLogger(MVC_LOG_CATEGORY);
}
