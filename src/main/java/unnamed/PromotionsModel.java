/*
 * Keeps the promotion list and the set of watched promotion ids in a StateStorage-backed
 * DataModel, writing each change through a committed transaction. Readers pick subsets by
 * predicate. Display lists then pass through orderPromotions, which keeps the regular promotions
 * plus at most one featured entry, and through sortPromotions, which moves that entry to the
 * front. pollNextPromotion draws from the unwatched popups and records each one it returns as
 * watched.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PromotionsModel extends DataModel {

    public static final String MODEL_KEY = "PromotionsModel";

    public static final String PROMOTIONS = "promotions";

    private static final String WATCHED_PROMOTIONS = "watched_promotions";

    /**
     * Single-element, fixed-size list from Arrays.asList, returned by getAvailablePromotions when
     * no teaser is stored.
     */
    private final List<PromotionModel> defaultPromotions;

    public PromotionsModel(StateStorage stateStorage, PromotionModel defaultPromotionData) {
        super(MODEL_KEY, stateStorage);

        add(PROMOTIONS, List.class);
        add(WATCHED_PROMOTIONS, Set.class);

        this.defaultPromotions = Arrays.asList(defaultPromotionData);
    }

    public void setPromotions(List<PromotionModel> promotions) {
        beginTransaction().put(PROMOTIONS, promotions).commit();
    }

    /** Adds a promotion, ensuring it won't be added multiple times */
    public void addPromotion(PromotionModel promotion) {
        // contains relies on PromotionModel equality. The list read from getPromotions is changed
        // and then written back whole.
        List<PromotionModel> promotions = getPromotions();
        if (!promotions.contains(promotion)) {
            promotions.add(promotion);
            beginTransaction().put(PROMOTIONS, promotions).commit();
        }
    }

    public void removePromotionById(int promotionId) {
        List<PromotionModel> promotions = getPromotions();

        // Search for promotion to remove
        PromotionModel promotionToRemove = null;
        // The loop does not stop at a hit, so when several promotions share the id, only the last
        // one is removed.
        for (PromotionModel promotion : promotions) {
            if (promotion.getPromotionId() == promotionId) {
                promotionToRemove = promotion;
            }
        }

        // remove it
        if (promotionToRemove != null) {
            promotions.remove(promotionToRemove);
            beginTransaction().put(PROMOTIONS, promotions).commit();
        }
    }

    public void clearPromotions() {
        // Stores null rather than an empty list. getPromotions passes a new empty ArrayList as the
        // default to get.
        setPromotions(null);
    }

    public List<PromotionModel> getPromotions() {
        return get(PROMOTIONS, new ArrayList<PromotionModel>());
    }

    private List<PromotionModel> filterPromotions(Function<Boolean, PromotionModel> filter) {
        // orderPromotions leaves at most one non-regular entry, and sortPromotions only ranks
        // regular against non-regular. The result is that entry first, followed by the regular
        // ones.
        List<PromotionModel> promotions = orderPromotions(CollectionUtils.filter(getPromotions(), filter));
        sortPromotions(promotions);
        return promotions;
    }

    /** Returns list of promotions that should be shown to user */
    public List<PromotionModel> getAvailablePromotions() {
        List<PromotionModel> available = filterPromotions(new Function<Boolean, PromotionModel>() {
            @Override
            public Boolean apply(PromotionModel promotionData) {
                return promotionData.isTeaser();
            }
        });

        // The fallback is the shared fixed-size defaultPromotions list, so add or remove on the
        // returned list throws.
        return available.size() > 0 ? available : defaultPromotions;
    }

    /** Returns popup promotions that were not watched by user yet */
    public List<PromotionModel> getUnwatchedPromotions() {
        return filterPromotions(new Function<Boolean, PromotionModel>() {
            @Override
            public Boolean apply(PromotionModel promotionData) {
                // Watched state is checked by promotion id, so a new PromotionModel with an
                // already shown id still counts as watched.
                return promotionData.isPopup() && !isWatched(promotionData);
            }
        });
    }

    /** Returns the first active promotion, or null */
    public PromotionModel getFirstMatchingPromotion() {
        // Scans the stored order, not the sorted display order. With lists from PromotionFilter,
        // this is the first popup in campaign order.
        List<PromotionModel> matching = CollectionUtils.filter(getPromotions(), new Function<Boolean, PromotionModel>() {
            @Override
            public Boolean apply(PromotionModel promotionData) {
                return promotionData.isActive();
            }
        });
        return matching.size() > 0 ? matching.get(0) : null;
    }

    /** Returns the first running event (an event overview), or null */
    public PromotionModel getFirstEvent() {
        List<PromotionModel> events = CollectionUtils.filter(getPromotions(), new Function<Boolean, PromotionModel>() {
            @Override
            public Boolean apply(PromotionModel promotionData) {
                return promotionData.isEventOverview();
            }
        });
        return events.size() > 0 ? events.get(0) : null;
    }

    /**
     * Takes the head of the unwatched list and rechecks it against the stored set. It then marks
     * it watched and returns it. Heads already watched are discarded and the next one is tried,
     * and null comes back once the list is empty. Each call rebuilds the list, so a popup returned
     * once is filtered out next time.
     */
    public PromotionModel pollNextPromotion() {
        List<PromotionModel> watchableList = getUnwatchedPromotions();

        if (!ListUtils.isEmpty(watchableList)) {
            while(true) {
                PromotionModel next = !ListUtils.isEmpty(watchableList) ? watchableList.get(0) : null;
                if (next == null) {
                    return null;
                } else {
                    watchableList.remove(next);
                }

                boolean unwatched = !isWatched(next);
                if (unwatched) {
                    markWatched(next);
                    return next;
                }

                if (unwatched) {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Returns the regular promotions (neither active nor first purchase) followed by at most one
     * featured entry. That entry is the first active non-first-purchase promotion, or, if there is
     * none, the first first-purchase one. Example: R1, A1, F1, R2, A2 gives R1, R2, A1; without A1
     * and A2 it gives R1, R2, F1.
     */
    private List<PromotionModel> orderPromotions(List<PromotionModel> promotions) {
        List<PromotionModel> regularList = CollectionUtils.filter(promotions,
                new Function<Boolean, PromotionModel>() {
                    @Override
                    public Boolean apply(PromotionModel promotion) {
                        return !promotion.isFirstPurchase() && // is not first purchase only
                                !promotion.isActive(); // is not matching only
                    }
                });

        List<PromotionModel> firstPurchaseList = CollectionUtils.filter(promotions,
                new Function<Boolean, PromotionModel>() {
                    @Override
                    public Boolean apply(PromotionModel promotion) {
                        return promotion.isFirstPurchase();
                    }
                });

        List<PromotionModel> matchingList = CollectionUtils.filter(promotions,
                new Function<Boolean, PromotionModel>() {
                    @Override
                    public Boolean apply(PromotionModel promotion) {
                        return promotion.isActive() && // is matching
                                !promotion.isFirstPurchase(); // but not first purchase
                    }
                });


        List<PromotionModel> ordered = new ArrayList<PromotionModel>(regularList);

        if (matchingList.isEmpty()) {
            if (!firstPurchaseList.isEmpty()) {
                ordered.add(firstPurchaseList.get(0));
            }
        } else {
            ordered.add(matchingList.get(0));
        }

        return ordered;
    }

    private void sortPromotions(List<PromotionModel> promotions) {
        // A non-regular p1 sorts before p2, and two regular ones compare equal. Collections.sort
        // is stable, so R1, R2, A1 becomes A1, R1, R2.
        Collections.sort(promotions, new java.util.Comparator() {
            @Override
            public int compare(Object _p1, Object _p2) {
                PromotionModel p1 = (PromotionModel)_p1;
                PromotionModel p2 = (PromotionModel)_p2;
                return compareTier(p1, p2);
            }

            public int compareTier(PromotionModel p1, PromotionModel p2) {
                boolean isP1Regular = !p1.isActive() && !p1.isFirstPurchase();

                if (!isP1Regular) {
                    // p1 is not regular. p1 goes first
                    return -1;
                }

                boolean isP2Regular = !p2.isActive() && !p2.isFirstPurchase();

                if (isP2Regular) {
                    // both are regular. we don't care about the order then
                    return 0;
                } else {
                    // p2 is not regular. p2 goes first
                    return 1;
                }
            }
        });
    }

    public void removePromotionsMatching(Function<Boolean, PromotionModel> filter) {
        beginTransaction().put(PROMOTIONS, CollectionUtils.filter(getPromotions(), filter)).commit();
    }

    private void markWatched(PromotionModel promotion) {
        // The id goes into the stored set, or into a new HashSet when none exists, and the whole
        // set is written back.
        Set<Object> watchedPromotions = get(WATCHED_PROMOTIONS, new HashSet<Object>());
        watchedPromotions.add(promotion.getPromotionId());
        beginTransaction().put(WATCHED_PROMOTIONS, watchedPromotions).commit();
    }

    private boolean isWatched(PromotionModel promotion) {
        // A missing set means nothing has been watched yet.
        Set<Object> watchedPromotions = (Set<Object>)get(WATCHED_PROMOTIONS);
        if (watchedPromotions == null) {
            return false;
        }
        return watchedPromotions.contains(promotion.getPromotionId());
    }
}
