/*
 * A command message with one cached instance per command number, stored under the number's decimal
 * string.
 */
package unnamed;

import java.util.Hashtable;

public class AppCommand extends StateMessage {

	private static Hashtable cache = new Hashtable();
	public int command;
	public AppCommand(int command) {
		this.command = command;
	}
	public static AppCommand obtain(int command) {
		AppCommand result = null;
		String key = "" + command;
		if (cache.containsKey(key)) {
			result = (AppCommand) cache.get(key);
		} else {
			result = new AppCommand(command);
			cache.put(key, result);
		}
		// Clears the consumed flag, since a cached instance may already have been consumed by an
		// earlier send.
		result.reset();
		return result;
	}
	@Override
	public String toString() {
		return "MessageAppCommand [command=" + command + "]";
	}


}
