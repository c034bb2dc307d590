package unnamed;

/**
 * The app controller under the name its callers use: {@link GameContext}.
 */
public abstract class AppMvcController extends GameContext {
}
