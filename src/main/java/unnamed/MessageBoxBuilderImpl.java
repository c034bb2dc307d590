/*
 * Collects message box settings through chained setters into one data object plus a result
 * callback. Showing hands a push of the message box state to the state machine's deferred runner,
 * passing this builder as the state argument, so the data and callback stay reachable through the
 * getters.
 */
package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

/**
 * Message box builder.
 */
public class MessageBoxBuilderImpl implements MessageBoxBuilder {
    private final StateMachine stateMachine;

    private ResultCallback callback;

    private MessageBoxData data;

    public MessageBoxBuilderImpl(StateMachine stateMachine) {

        this.stateMachine = stateMachine;
        // Each builder owns one fresh data object that the setters change in place; the pushed
        // state receives this builder, so later setter calls change that same data.
        data = new MessageBoxData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageBoxBuilder setTitle(String title) {
        data.title = title;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageBoxBuilder setMessage(String message) {
        data.message = message;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageBoxBuilder addButton(String title, int value) {
        // Labels and values are appended in step, so index i of both lists describes the same
        // button.
        data.buttonLabels.add(title);
        data.buttonValues.add(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageBoxBuilder setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageBoxBuilder setStyle(int style) {
        data.style = style;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageBoxBuilder setCancelable(boolean cancelable) {
        data.cancelable = cancelable;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show() {

        // show always passes true, so the data is marked as shown before the push is queued.
        showDelayed(true);
    }

    /**
     * Stores the flag in the message box data and pushes the message box state in a deferred way.
     *
     * @param deferred flag stored in the message box data.
     */
    public void showDelayed(boolean deferred) {
        data.shown = deferred;
        // The push goes through the input's runLater instead of being made directly here.
        stateMachine.getContext().getInput().runLater(new Runnable() {
            @Override
            public void run() {
                stateMachine.pushState(VipMessageBoxState.StateIds.MESSAGE_BOX, MessageBoxBuilderImpl.this);
            }
        });
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public MessageBoxData getData() {
        return data;
    }
}
