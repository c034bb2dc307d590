package unnamed;

public abstract class ResultTask<OUT> extends ChainableTask<Object, OUT> {
    @Override
    public final void onSuccess(OUT result) {
        super.onSuccess(result);
    }

    /** Callers' name for starting a chain of handlers on a task: the task itself. */
    public static <I, O> ChainableTask<I, O> from(ChainableTask<I, O> task) {
        return task;
    }

    public static <I, O> ChainableTask<I, O> of(ChainableTask<I, O> task) {
        return task;
    }
}
