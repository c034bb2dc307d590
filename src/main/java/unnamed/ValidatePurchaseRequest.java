/*
 * POST request to "validateExternalShopPurchase" on v2 that sends receipt details to the payments
 * server with the user's token.
 */
package unnamed;

public class ValidatePurchaseRequest extends NrgsPostRequest
{

    public ValidatePurchaseRequest(final PaymentType paymentType, final String receipt, final String receiptValue, final Long totalAmount, final Integer customerActionErrorId, final String token)
    {
        // The array alternates key and value. A null paymentType is sent as a null value instead
        // of failing on toString. totalAmount goes under the key "depositId".
        super("validateExternalShopPurchase", "v2", new Object[]{"paymentType", paymentType != null ? paymentType.toString() : null, "receipt", receipt, "receiptCheck", receiptValue, "depositId", totalAmount, "CustomerActionId", customerActionErrorId});
        super.addHeader("X-nrgs-token", token);

        super.setServer(ApiCategory.payments);
    }


}
