/*
 * Accepts Cancelable callbacks via add2; CallbackQueue stores them until runAll.
 */
package unnamed;

public interface CallbackSink {
    void add2(Cancelable callback);
}
