/*
 * Task that, when processed, enters the login component's welcome state and finishes only when the
 * listener it passes reports completion or an error.
 */
package unnamed;

class WelcomeFlowTask extends VoidTask {
    final LoginComponent loginComponent;
    final boolean replaceState;

    WelcomeFlowTask(LoginComponent loginComponent, boolean replaceState) {
        this.loginComponent = loginComponent;
        this.replaceState = replaceState;
    }

    @Override
    public void process(Object value) {
        WelcomeFlowListener listener = new WelcomeFlowListener(this);

        // Replacing swaps the current state for welcome; otherwise welcome is pushed on top.
        if (replaceState) {
            loginComponent.getStateMachine().changeState(LoginComponent.StateIds.WELCOME, listener);
        } else {
            loginComponent.getStateMachine().pushState(LoginComponent.StateIds.WELCOME, listener);
        }
    }
}
