package unnamed;

public abstract class VoidTask extends Task2<Object, Object> {

    /**
     * Completes with null, for tasks whose result carries no value.
     */
    public void complete() {
        super.onSuccess(null);
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
    }
}
