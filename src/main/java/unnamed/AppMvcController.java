package unnamed;

/**
 * The app controller under the name most callers use: {@link GameContext}, whose only concrete kind,
 * GameActivityDelegate, is one; GameContext hands itself out as one.
 */
public abstract class AppMvcController extends GameContext {

    /** The name login and welcome dialogs use for the string lookup ({@link #getTimeline()}). */
    public StringLookup getContext() {
        return getTimeline();
    }

    /** The name view builders use for the UI thread's scheduler ({@link #getUiThread()}). */
    public TaskScheduler getUiExecutor() {
        return getUiThread();
    }

    public TaskScheduler getHandler() {
        return getUiThread();
    }

    public TaskScheduler getNotifier() {
        return getUiThread();
    }

    public DimensionProvider getDimensions() {
        return getDimensionProvider();
    }

    /** The bars' scale and side offset; view builders call it createAadService() or getMetrics(). */
    public ScreenScale createAadService() {
        return new ScreenScale(getDeviceInfo(), getDimensionProvider());
    }

    public ScreenScale getMetrics() {
        return createAadService();
    }

    /** The image loader (the delegate's image cache helper). */
    public ArgumentListener getImageLoader() {
        return getStateMachine();
    }
}
