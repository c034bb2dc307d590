/*
 * Groups a user's purchases into four lists: coin packs and boosters, each split into purchased
 * and consumed. The list fields are final, so their references never change, but their contents
 * are mutable and start empty.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.models.PurchasedBooster;
import com.rennonex.app.mvc.components.coin_shop.models.PurchasedCoinpack;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistory {

    public final List<PurchasedCoinpack> coinpacks = new ArrayList<PurchasedCoinpack>();
    public final List<PurchasedCoinpack> consumedCoinpacks = new ArrayList<PurchasedCoinpack>();
    public final List<PurchasedBooster> boosters = new ArrayList<PurchasedBooster>();
    public final List<PurchasedBooster> consumedBoosters = new ArrayList<PurchasedBooster>();

}
