package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tweens and timelines: update advances each by the seconds since the last frame and drops
 * the ones that are finished or killed.
 */
public class TweenGroup {
    private final List<BaseTween> tweens = new ArrayList<>();

    public void add(BaseTween tween) {
        if (!tweens.contains(tween)) tweens.add(tween);
        tween.start();
    }

    public void update(double delta) {
        for (BaseTween tween : new ArrayList<>(tweens)) {
            tween.update(delta);
            if (tween.isFinished() || tween.isKilled()) tweens.remove(tween);
        }
    }

    public int size() {
        return tweens.size();
    }

    public void killAll() {
        for (BaseTween tween : tweens) tween.kill();
        tweens.clear();
    }
}
