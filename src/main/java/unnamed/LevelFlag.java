/*
 * State message pairing an enabled flag with a level. ofLevel always sets enabled to true, while
 * of takes both values.
 */
package unnamed;

public class LevelFlag extends StateMessage {
    public final boolean enabled;
    public final int level;

    private LevelFlag(boolean enabled, int level) {
        this.enabled = enabled;
        this.level = level;
    }

    public static LevelFlag ofLevel(int level) {
        return new LevelFlag(true, level);
    }

    public static LevelFlag of(boolean enabled, int level) {
        return new LevelFlag(enabled, level);
    }
}
