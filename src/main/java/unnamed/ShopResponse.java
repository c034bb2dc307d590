/*
 * Parses the shop body into four Promotion lists under the keys coinpacks, timedCoinpacks,
 * timeBoosters and xpBoosters. On an ok status each list is created empty and filled by
 * parseItems, which walks the array under its key and converts each element with parseItem.
 * parseItem swaps the element map into the response with initValues, reads the fields and restores
 * the previous map, the same steps ResponseParsers uses.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ShopResponse extends BaseResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable response, Hashtable headers, int statusCode) {
            return new ShopResponse(response, headers, statusCode);
        }
    };

    public List<Promotion> coinpacks;
    public List<Promotion> timedCoinpacks;
    public List<Promotion> timeBoosters;
    public List<Promotion> xpBoosters;

    /**
     * Private, so instances come only from FACTORY.
     */
    private ShopResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);

        // On a failed status all four lists stay null rather than empty.
        if (status.isOk()) {
            coinpacks = new ArrayList<Promotion>();
            timedCoinpacks = new ArrayList<Promotion>();
            timeBoosters = new ArrayList<Promotion>();
            xpBoosters = new ArrayList<Promotion>();
            parseItems(coinpacks, "coinpacks");
            parseItems(timedCoinpacks, "timedCoinpacks");
            parseItems(timeBoosters, "timeBoosters");
            parseItems(xpBoosters, "xpBoosters");

        }
    }

    /**
     * A missing key yields a null Vector and adds nothing, leaving the list empty.
     */
    private void parseItems(List<Promotion> list, String key) {
        Vector items = getVector2(key, (Vector) null);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Promotion item = parseItem(this, items.get(i));
                // parseItem also returns null whenever the status is already not ok, and all four
                // lists share that status, so a failed status seen while filling one list leaves
                // the later lists empty.
                if (item != null && status.isOk()) {
                    list.add(item);
                }
            }
        }
    }

    /**
     * Absent keys leave their fields null; the restore through initValues(backup) must happen
     * before parseItems moves on, because the next getVector2 call reads from the outer body map.
     */
    private Promotion parseItem(BaseResponse response, Object value) {
        if (!response.getStatus().isOk() || !(value instanceof Hashtable)) {
            response.getStatus().setCode(1000);
            return null;
        }
        Hashtable backup = response.getValues();
        response.initValues((Hashtable) value);
        Promotion item = new Promotion();
        item.transactionId = response.getLong("transactionId", (Long) null);
        item.paidDate = response.getString2("paidDate", (String) null);
        item.funMoney = response.getLong("funMoney", (Long) null);
        item.itemId = response.getString2("itemId", (String) null);
        item.boosterTypeId = response.getInt2("boosterTypeId", (Integer) null);
        item.durationInMinutes = response.getInt2("durationInMinutes", (Integer) null);
        response.initValues(backup);
        return item;
    }
}
