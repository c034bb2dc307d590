/*
 * Plays named frame ranges of a timeline: a one-shot intro, a repeating loop and a one-shot outro.
 * The instance registers itself as its own listener. When any range completes it stops that range
 * and runs the pending callback once. The setters return this so that loaders can chain them after
 * construction.
 */
package unnamed;

import java.util.Hashtable;

public class RangeAnimation extends TimelinePlayer implements AnimationListener {

    private int introFrom;
    private int introTo;
    private int loopFrom;
    private int loopTo;
    private int outroFrom;
    private int outroTo;

    /**
     * Set by playIntro and playOutro but not by playLoop, so a new intro or outro replaces any
     * callback still pending.
     */
    private Runnable onComplete;

    public RangeAnimation(Hashtable data, String rootPath, boolean delayStart) {
        super(data, rootPath, delayStart);
        addListener(this);
    }

    public RangeAnimation setIntroRange(int start, int end) {
        introFrom = start;
        introTo = end;
        return this;
    }

    public RangeAnimation setLoopRange(int start, int end) {
        loopFrom = start;
        loopTo = end;
        return this;
    }

    public RangeAnimation setOutroRange(int start, int end) {
        outroFrom = start;
        outroTo = end;
        return this;
    }

    public void playIntro(Runnable onComplete) {
        playRange( introFrom, introTo, false );
        applySeek();
        this.onComplete = onComplete;
    }

    public void playLoop() {
        playRange( loopFrom, loopTo, true );
        applySeek();
    }

    public void playOutro(Runnable onComplete) {
        // Stops the current range, such as the loop, before the outro starts.
        stopRange();
        playRange( outroFrom, outroTo, false );
        applySeek();
        this.onComplete = onComplete;
    }

    @Override
    public void onStep(int type) {
        // Any completed range is stopped, and the pending callback is cleared, then runs once.
        if( type == TimelinePlayer.ANIM_EVENT_RANGE_COMPLETE ) {
            stopRange();
            if( onComplete != null ) {
                Runnable callback = onComplete;
                onComplete = null;
                // Cleared before running, so the callback can start another range and set a new
                // callback without having it wiped.
                callback.run();
            }
        }
    }

    @Override
    protected float computeScale(Renderer renderer) {
        // Scales to cover the screen. For 1000×500 content (aspect 2) on 1920×1080 (about 1.78),
        // the height ratio of 2.16 is used, so the content is 2160 wide and overflows
        // horizontally.
        double aspect = getWidth() / getHeight();
        double screenAspect = (double)renderer.getWidth() / (double)renderer.getHeight();
        if( aspect > screenAspect ) {
            return (float)( (double)renderer.getHeight() / getHeight() );
        }
        else {
            return (float)( (double)renderer.getWidth() / getWidth() );
        }
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void stop() {
        // Unregistered first, so onStep no longer runs on this instance during or after stopping.
        removeListener( this );
        super.stop();
    }

}
