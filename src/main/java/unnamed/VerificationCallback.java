/*
 * Result of a purchase verification; both arguments are untyped, so receivers cast them.
 */
package unnamed;

public interface VerificationCallback {
    public void onVerified(Object errorObj, Object verificationObj);
}
