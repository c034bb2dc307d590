/*
 * Holds one static logger for the SCHEDULE category, fetched when the class loads.
 */
package unnamed;

public class ScheduleLog {

	public static final String LOG_CATEGORY = "SCHEDULE";
	public static LevelLogger logger = Logging.getLogger(LOG_CATEGORY);
}
