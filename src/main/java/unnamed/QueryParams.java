/*
 * Builds parameter maps holding only the options supplied, then collapses several such maps into
 * one per DebugEnv value. When maps are merged, later maps overwrite userId and Level,
 * comma-separated filters are combined as sets, and endpoint flags are ORed together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryParams {

	public QueryParams() {
	}

	/**
	 * logins must be a decimal integer string, or Integer.valueOf throws NumberFormatException. An
	 * empty tournament list still adds LeaderBoardsFilter as an empty string, whereas an empty
	 * challenge list adds no key.
	 */
	public static Map<String, Object> buildParams(List<ChallengeEndpoint> endpoints, String logins, Integer level, List<ChallengeStatus> challengeStatuses, List<TournamentStatus> tournamentStatuses, String debugEnv) {
		Map<String, Object> params = new Hashtable<String, Object>();
		if (logins != null && !logins.isEmpty()) {
			params.put("userId", Integer.valueOf(logins));
		}

		if (level != null) {
			params.put("Level", level);
		}

		if (challengeStatuses != null && challengeStatuses.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (ChallengeStatus cs : challengeStatuses) {
				sb.append(sb.length() > 0 ? "," : "").append(cs.toString());
			}
			params.put("ChallengesFilter", sb.toString());
		}

		if (tournamentStatuses != null) {
			StringBuilder sb = new StringBuilder();
			for (TournamentStatus cs : tournamentStatuses) {
				sb.append(sb.length() > 0 ? "," : "").append(cs.toString());
			}
			params.put("LeaderBoardsFilter", sb.toString());
		}

		if (debugEnv != null) {
			params.put("DebugEnv", debugEnv);
		}
		if (endpoints != null) {
			for (ChallengeEndpoint e : endpoints) {
				// Each endpoint becomes its own key set to TRUE, and groupByDebugEnv reads these
				// keys back by iterating ChallengeEndpoint.values().
				params.put(e.toString(), Boolean.valueOf(true));
			}
		}
		return params;
	}

	public static List<Map<String, Object>> groupByDebugEnv(List<Map<String, Object>> queryParams) {
		// A HashMap is used because a map without DebugEnv gives a null key, which HashMap
		// accepts, so all such maps land in one group. The returned list follows HashMap order,
		// not input order.
		Map<String, Map<String, Object>> params = new HashMap<String, Map<String, Object>>();
		for (Map<String, Object> p : queryParams) {
			String debugEnv = (String) p.get("DebugEnv");
			if (!params.containsKey(debugEnv)) {
				params.put(debugEnv, new Hashtable<String, Object>());
			}
			Map<String, Object> o = params.get(debugEnv);
			copyField(o, p, "userId");
			copyField(o, p, "Level");
			copyField(o, p, "DebugEnv");
			mergeFilter(o, p, "LeaderBoardsFilter");
			mergeFilter(o, p, "ChallengesFilter");
			for (ChallengeEndpoint e : ChallengeEndpoint.values()) {
				String key = e.toString();
				if (p.containsKey(key) && Boolean.TRUE.equals(p.get(key))) {
					o.put(key, Boolean.TRUE);
				}
			}
		}
		return new ArrayList<Map<String, Object>>(params.values());
	}

	private static Set<String> splitToSet(String text) {
		String[] vm = text.split(",");
		Set<String> values = new HashSet<String>();
		for (String v : vm) {
			v = v.trim();
			if (!v.isEmpty()) {
				values.add(v);
			}
		}
		return values;
	}

	/**
	 * Example: the group holds x,y and the new map holds "y, z". Splitting and trimming both gives
	 * the set {x, y, z}, which is joined in HashSet order.
	 */
	private static void mergeFilter(Map<String, Object> o, Map<String, Object> p, String field) {
		if (p.containsKey(field)) {
			if (o.containsKey(field)) {
				Set<String> vm = splitToSet((String) p.get(field));
				Set<String> values = splitToSet((String) o.get(field));
				values.addAll(vm);
				o.put(field, joinValues(",", values));
			} else {
				o.put(field, p.get(field));
			}
		}
	}

	/**
	 * Counts positions so the delimiter follows every element but the last.
	 */
	private static String joinValues(String delim, Collection<String> vm) {
		if (vm != null && vm.size() > 0) {
			StringBuilder b = new StringBuilder();
			int i = 0;
			for (String v : vm) {
				b.append(v);
				if (i != vm.size() - 1) {
					b.append(delim);
				}
				i++;
			}
			return b.toString();
		}
		return "";
	}

	private static void copyField(Map<String, Object> o, Map<String, Object> p, String field) {
		if (p.containsKey(field)) {
			o.put(field, p.get(field));
		}
	}

}
