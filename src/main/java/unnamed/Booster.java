/*
 * Holds one booster: its kind, a percentage and an end time. Only the end time can change after
 * construction, through setEndTime. The nested BoosterType maps integer codes to kinds and each
 * kind to a localized label.
 */
package unnamed;

public class Booster {
	private final BoosterType _type;
	private final int _percentage;
	private long _endTime;

	public Booster(BoosterType type, int percentage, long endTime) {
		_type = type;
		_percentage = percentage;
		_endTime = endTime;
	}

	public BoosterType getType() {
		return _type;
	}

	@SuppressWarnings("unused")
	public int getPercentage() {
		return _percentage;
	}

	public long getEndTime() {
		return _endTime;
	}

	public void setEndTime(long endTime) {
		_endTime = endTime;
	}

	@Override
	public String toString() {
		return "Booster{" +
				"_type=" + _type +
				", _percentage=" + _percentage +
				", _endTime=" + _endTime +
				'}';
	}

	public enum BoosterType {
		TimeBonus(1),
		Xp(4);

		private final int code;

		BoosterType(int i) {
			code = i;
		}

		/**
		 * Scans every constant in declaration order and returns null for a code that matches none,
		 * such as 2, so callers must check the result.
		 */
		public static BoosterType fromCode(int t) {
			for (BoosterType type : BoosterType.values()) {
				if (type.code == t) {
					return type;
				}
			}

			return null;
		}

		public String toLabel(StringLookup stringLookup) {
			switch (this) {
				case Xp:
					return stringLookup.lookupInContext("loc_xp_booster");
				case TimeBonus:
					return stringLookup.lookupInContext("loc_timebonus_booster");
			}

			// Reached only by a constant without a case above; it returns the constant's name.
			return super.toString();
		}

		public int getCode() {
			return code;
		}
	}
}
