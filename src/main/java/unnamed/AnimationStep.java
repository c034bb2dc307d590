/*
 * Holds one animation step: a frame range from startFrame to endFrame, the animation to play and a
 * visibility state, all public and mutable.
 */
package unnamed;

public class AnimationStep {

    public int startFrame;
    public int endFrame;
    public AnimationType animation;
    public VisibilityState visibility;


    public AnimationStep(int startFrame, int endFrame, AnimationType animation, VisibilityState visibility) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.animation = animation;
        this.visibility = visibility;
    }
}
