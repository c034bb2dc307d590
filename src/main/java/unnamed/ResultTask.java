package unnamed;

public abstract class ResultTask<OUT> extends Task2<Object, OUT> {
    @Override
    public final void onSuccess(OUT result) {
        super.onSuccess(result);
    }
}
