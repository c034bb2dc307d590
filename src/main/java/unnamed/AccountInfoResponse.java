/*
 * Wraps an account-info reply and reads its three fields only when the parsed status is OK, so on
 * failure they stay null. The three boolean helpers compare the stored enum values against fixed
 * AvailabilityState constants, calling equals on the constant, so a null field yields false rather
 * than throwing.
 */
package unnamed;

import java.util.Hashtable;

public class AccountInfoResponse extends BaseResponse {
    // Identify a factory that knows how to create an instance of this class.
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new AccountInfoResponse(values, headers, statusCode);
        }
    };

    public PlayerType playerMode;
    public AvailabilityState anonymousAccountStatus;
    public AvailabilityState registrationStatus;

    public AccountInfoResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
        if (status.isOk()) {
            // Each field is parsed from a string that defaults to null when absent; what
            // fromString returns for null decides whether the field stays empty.
            playerMode = PlayerType.fromString(getString2("playerMode", (String) null));
            anonymousAccountStatus =
                    AvailabilityState.fromString(
                            getString2("anonymousAccountStatus", (String) null));
            registrationStatus = AvailabilityState.fromString(getString2("registrationStatus",
                    (String) null));
        }
    }

    public boolean isAnonymousAccountAvailable() {
        return AvailabilityState.AVAILABLE.equals(anonymousAccountStatus);
    }

    /**
     * True only when the anonymous status is exactly NONE; a missing value gives false here and in
     * isAnonymousAccountAvailable alike.
     */
    public boolean hasNoAnonymousAccount() {
        return AvailabilityState.NONE.equals(anonymousAccountStatus);
    }

    public boolean isRegistrationOpen() {
        return AvailabilityState.OPEN.equals(registrationStatus);
    }
}
