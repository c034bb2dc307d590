// Stand-in for the Verizon Media ads SDK (not served): request metadata (the mediator's name).
package com.verizon.ads;

public class RequestMetadata {
    public final String mediator;

    RequestMetadata(String mediator) {
        this.mediator = mediator;
    }

    public static class Builder {
        private String mediator;

        public Builder setMediator(String mediator) {
            this.mediator = mediator;
            return this;
        }

        public RequestMetadata build() {
            return new RequestMetadata(mediator);
        }
    }
}
