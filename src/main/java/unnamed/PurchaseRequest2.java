/*
 * Builds a v1 POST to the purchase method on the payments server, with the access token sent as a
 * header.
 */
package unnamed;

public class PurchaseRequest2 extends NrgsPostRequest {
    public PurchaseRequest2(
            String itemId,
            Integer customerActionId,
            Integer campaignActionId,
            PaymentType paymentType,
            String currencyCode,
            String accessToken
    ) {
        // The body is passed as alternating keys and values. A null paymentType sends a null
        // paymentTypeId instead of failing on toString.
        super("purchase", "v1", new Object[]{
                "item", itemId,
                "CustomerActionId", customerActionId,
                "campaignActionId", campaignActionId,
                "paymentTypeId", paymentType != null ? paymentType.toString() : null,
                "country", currencyCode
        });
        addHeader("X-nrgs-token", accessToken);
        setServer(ApiCategory.payments);
    }
}
