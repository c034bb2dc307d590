package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A timeline of tweens: add runs a tween alongside the others, append runs it after everything
 * appended so far (its own delay counts from there). Repeats replay all of them.
 */
public class Tweener extends BaseTween<Tweener> {
    private final List<BaseTween> children = new ArrayList<>();
    private double sequenceEnd;

    public static Tweener create() {
        Tweener timeline = new Tweener();
        timeline.reset();
        return timeline;
    }

    public Tweener add(BaseTween tween) {
        children.add(tween);
        tween.start();
        duration = Math.max(duration, tween.getFullDuration());
        return this;
    }

    /** Starts this timeline in the group, like addTo. */
    public Tweener add(TweenGroup group) {
        return addTo(group);
    }

    public Tweener append(BaseTween tween) {
        tween.delay(sequenceEnd);
        sequenceEnd = tween.getFullDuration();
        return add(tween);
    }

    @Override
    public void kill() {
        super.kill();
        for (BaseTween child : children) child.kill();
    }

    @Override
    protected void onForward() {
    }

    @Override
    protected void onBackward() {
    }

    @Override
    protected void onStep(int step, int previousStep, boolean started, double delta) {
        if (started && step != previousStep && step > 0) {
            for (BaseTween child : children) child.rewind();
        }
        for (BaseTween child : children) child.update(delta);
    }
}
