/*
 * Task without a meaningful result: complete resolves it with null, and onSuccess cannot be
 * overridden.
 */
package unnamed;

public abstract class VoidTask extends ChainableTask<Object, Object> {

    public void complete() {
        super.onSuccess(null);
    }

    @Override
    public final void onSuccess(Object result) {
        super.onSuccess(result);
    }
}
