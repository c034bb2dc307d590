/*
 * On an ok status, turns each element of the body's "transactions" array into TransactionFunData
 * through ResponseParsers.parseFunTransaction, collecting the results in order.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class FunTransactionsResponse extends BaseResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable response, Hashtable headers, int statusCode) {
            return new FunTransactionsResponse(response, headers, statusCode);
        }
    };

    public Vector transactions;
    
    public FunTransactionsResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);

        if (status.isOk()) {
            Vector list = getVector2("transactions", (Vector) null);
            if (list != null) {
                // transactions stays null when the key is missing, but becomes an empty Vector for
                // an empty array.
                transactions = new Vector();
                for (int i = 0; i < list.size(); i++) {
                    TransactionFunData trx = ResponseParsers.parseFunTransaction(this, list.get(i));
                    // An element is kept only if it parsed and the status still reads ok; a
                    // non-map element makes the parser set code 1000 and return null.
                    if (trx != null && status.isOk()) {
                        transactions.add(trx);
                    }
                }
            }
        }
    }
}
