/*
 * Holds an immutable consent answer made of three enum values: accept mode, response and action. A
 * nested builder collects the values through chained setters, and build copies them into a new
 * ConsentState. Fields left unset on the builder reach the state as null.
 */
package unnamed;

public class ConsentState {

    private final AcceptMode acceptMode;
    private final ConsentResponse response;
    private final ConsentAction action;

    public ConsentState(AcceptMode acceptMode, ConsentResponse response, ConsentAction action) {
        this.acceptMode = acceptMode;
        this.response = response;
        this.action = action;
    }

    public AcceptMode getAcceptMode() {
        return acceptMode;
    }

    public ConsentResponse getResponse() {
        return response;
    }

    public ConsentAction getAction() {
        return action;
    }

    public enum ConsentAction {
        CHANGE, CHECK
    }

    public enum ConsentResponse {
        NO, YES, CHANGE
    }

    public enum AcceptMode {
        ACCEPT_AND_DATE, HEADER_AND_ACCEPT, ACCEPT_ONLY
    }

    public enum ConsentCategory {
        TERMS, NEWSLETTER, PROFILING
    }


    /**
     * Each setter returns the builder itself, so calls can be chained. build can be called more
     * than once, and each call creates a new state from the current values.
     */
    public static class ConsentStateBuilder {
        private AcceptMode acceptMode;
        private ConsentResponse response;
        private ConsentAction action;

        public ConsentStateBuilder setAcceptMode(AcceptMode acceptMode) {
            this.acceptMode = acceptMode;
            return this;
        }

        public ConsentStateBuilder setResponse(ConsentResponse response) {
            this.response = response;
            return this;
        }

        public ConsentStateBuilder setAction(ConsentAction action) {
            this.action = action;
            return this;
        }

        public ConsentState build() {
            return new ConsentState(acceptMode, response, action);
        }
    }
}
