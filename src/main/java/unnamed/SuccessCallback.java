package unnamed;

/**
 * The name some callers use for a {@link ValueConsumer} that takes a task's result.
 */
public interface SuccessCallback<T> extends ValueConsumer<T> {
}
