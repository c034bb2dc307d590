package unnamed;

/** Stand-in for the Branch SDK's session error (as the code names it): its message is read as getDeepLinkPath(). */
public class BranchLinkProperties {
    private final String message;

    public BranchLinkProperties(String message) { this.message = message; }

    public String getDeepLinkPath() { return message; }
}
