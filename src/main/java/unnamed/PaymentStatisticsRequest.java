/*
 * GET of payment statistics for a session token, sent to the payments server.
 */
package unnamed;

public class PaymentStatisticsRequest extends NrgsGetRequest {
    public PaymentStatisticsRequest(String sessionToken) {
        super("paymentStatistics", "v1");
        addParam("X-nrgs-token", sessionToken);
        setServer(ApiCategory.payments);
    }
}
