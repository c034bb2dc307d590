package unnamed;

public abstract class ResultTask<OUT> extends Task2<Object, OUT> {
    @Override
    public final void onSuccess(OUT result) {
        super.onSuccess(result);
    }

    /** Callers' name for starting a chain of handlers on a task: the task itself. */
    public static <I, O> Task2<I, O> from(Task2<I, O> task) {
        return task;
    }

    public static <I, O> Task2<I, O> of(Task2<I, O> task) {
        return task;
    }
}
