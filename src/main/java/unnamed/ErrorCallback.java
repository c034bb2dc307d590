package unnamed;

/**
 * The name some callers use for a {@link ValueCallback} that takes a task's failure.
 */
public interface ErrorCallback extends ValueCallback {
}
