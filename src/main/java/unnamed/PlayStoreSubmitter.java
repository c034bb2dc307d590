/*
 * Verifies a Play Store purchase through the server and reports the outcome as a billing result.
 * The purchase JSON is Base64-encoded and sent with its signature and the shop's deposit and
 * action ids; a null purchase or null JSON sends nothing and never calls the callback.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;

public class PlayStoreSubmitter implements PurchaseVerifier {

    private final NrgsClient requestSender;
    private final CoinShopModel config;

    public PlayStoreSubmitter(NrgsClient requestSender, CoinShopModel config) {
        this.requestSender = requestSender;
        this.config = config;
    }

    @Override
    public void verifyPurchase(final PurchaseData purchase, final VerificationCallback callback) {
        if(purchase != null) {
            String json = purchase.getJson();
            String signature = purchase.getVerificationData();

            if(json != null) {
                this.requestSender.validateExternalShopPurchase(PaymentType.ANDROIDPLAYSTORE, Base64Codec.encode(json.getBytes()), signature,
                        this.config.getPurchaseDepositId(), this.config.getPurchaseCustomerActionId(), new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus status) {
                        // Status 200 gives response code 0 and "Success"; any other status gives
                        // 6, e.g. 500 gives "Error Code: 500".
                        String purchaseMsg = status.getStatusCode() == 200 ? "Success" : "Error Code: " + status.getStatusCode();
                        int reason = status.getStatusCode() == 200 ? 0 : 6;
                        BillingResult result = BillingResult.newBuilder()
                                .setDebugMessage(purchaseMsg)
                                .setResponseCode(reason)
                                .build();

                        // The original purchase is passed back with the result so the caller knows
                        // which one was checked.
                        callback.onVerified(result, purchase);
                    }
                }, null);
            }
        }
    }
}
