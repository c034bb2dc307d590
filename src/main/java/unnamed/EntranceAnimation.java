/*
 * Contract for playing an entrance animation on a child container, plus two shared float
 * constants.
 */
package unnamed;

public interface EntranceAnimation {

    float TRANS_IN_Y_PERCENTAGE = 0.1f;
    float FADE_IN_DURATION = 0.2f;

    void play(ContainerWidget child, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect area);

}
