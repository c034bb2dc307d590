/*
 * Parses a fun-money balance reply. funMoney is read, with 0L as its fallback, only when the
 * status is valid; otherwise it keeps Java's default of 0.
 */
package unnamed;

import java.util.Hashtable;

public class FunMoneyBalance extends BaseResponse {
    public FunMoneyBalance(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
        if (status.isValid()) {
            this.funMoney = this.getLong("funMoney", 0L);
        }
    }

    public static final ResponseFactory factory = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new FunMoneyBalance(values, headers, statusCode);
        }
    };

    public long funMoney;
}
