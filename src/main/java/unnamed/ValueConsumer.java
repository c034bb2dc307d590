package unnamed;

/**
 * ValueConsumers<br/>
 * These consumers do have no return value,
 * and can be used to create functions like <br/>
 * "for each" on Collections or Arrays.
 */
public interface ValueConsumer<P> {
    /**
     * Called once per element. An exception stops the surrounding forEach loop.
     */
    void accept(P value);
}
