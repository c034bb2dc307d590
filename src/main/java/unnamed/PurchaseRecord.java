/*
 * Bundles one purchase's payment date, item id and numeric transaction id in final fields that are
 * set only by the constructor.
 */
package unnamed;

import java.util.Date;

public class PurchaseRecord {

    public final Date paidDate;
    public final String itemId;
    public final long transactionId;


    public PurchaseRecord(Date _date, String _item, long _transId) {
        paidDate = _date;
        itemId = _item;
        transactionId = _transId;
    }

}
