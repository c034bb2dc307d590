/*
 * Turns lists of element ids into AnimationStep entries and hands them to an AnimationSink.
 * Elements get the INIT or VISIBLE state, and the "Default" variants use BOUNCE_SCALE_ZERO_TO_ONE.
 * Each successive element starts 4 ms after the previous one. A null sink is ignored by addFrames
 * and enqueueAll.
 */
package unnamed;

public class FrameBuilder {

    public static final int ELEMENT_TYPE_BUTTON = 1;
    public static final int ELEMENT_TYPE_LABEL = 2;

    private static void addFrame( AnimationSink list, AnimationType animationType, VisibilityState visibilityState, int delayMS, int element ) {
        enqueue( list, new AnimationStep( element, delayMS, animationType, visibilityState ) );
    }

    private static void enqueue( AnimationSink list, AnimationStep step ) {
        list.addEntry( step );
    }

    /**
     * For elements {7, 8, 9} and a delay of 100, the steps start at 100, 104 and 108. The
     * increment changes only the local copy. A null elements array throws only when the sink is
     * non-null.
     */
    private static void addFrames( AnimationSink list, int [] elements, int delayMS, AnimationType animationType, VisibilityState visibilityState ) {
        if( list != null ) {
            for( int element : elements ) {
                addFrame( list, animationType, visibilityState, delayMS, element );
                delayMS += 4;
            }
        }
    }

    public static void addInitFrames( AnimationSink list, int [] elements, int delayMS, AnimationType animationType ) {
        addFrames( list, elements, delayMS, animationType, VisibilityState.INIT );
    }

    public static void addInitFramesDefault(AnimationSink list, int [] elements, int delayMS) {
        addInitFrames( list, elements, delayMS, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE );
    }

    /**
     * Behaves exactly like addInitFramesDefault.
     */
    public static void registerAnimatedWidgets(AnimationSink list, int [] elements, int delayMS) {
        addInitFramesDefault( list, elements, delayMS );
    }

    public static void addVisibleFrames( AnimationSink list, int [] elements, int delayMS, AnimationType animationType ) {
        addFrames( list, elements, delayMS, animationType, VisibilityState.VISIBLE );
    }

    public static void addVisibleFramesDefault(AnimationSink list, int [] elements, int delayMS) {
        addVisibleFrames( list, elements, delayMS, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE );
    }

    /**
     * Steps are added in argument order, and an empty call adds nothing.
     */
    public static void enqueueAll( AnimationSink list, AnimationStep... steps ) {
        if( list != null ) {
            for( AnimationStep step : steps ) {
                enqueue( list, step );
            }
        }
    }

}
