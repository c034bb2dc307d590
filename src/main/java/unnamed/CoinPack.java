/*
 * Models a purchasable credit pack on top of ShopItem. It keeps the credited total, a bonus
 * percentage and an optional VIP bonus percentage, and derives the pre-bonus base credits once, at
 * construction. sortAndAssignBadges uses ValueComparator to order a list by credits per unit of
 * price, highest first. It then clears each badge and sets starter, most-popular and best-value
 * badges by id and by position. The copy constructor copies each of the class's own fields,
 * including the derived base, and equals and hashCode compare all of them on top of the superclass
 * check.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CoinPack extends ShopItem {

  static final String BADGE_MOST_POPULAR = "mostPopular";
  static final String BADGE_STARTER_PACKAGE = "starterPackage";
  static final String BADGE_BEST_VALUE = "bestValue";

  private final Double totalCredits;
  /**
   * The 0.0 default never survives the main constructor, which overwrites it through
   * computeBaseCredits; the copy constructor takes the source's value instead.
   */
  private Double baseCredits = 0.0;
  private final Double percentage;
  private String badge;

  private final int promotionId;
  private final Integer campaignActionId;
  private final Integer vipBenefitPercentage;

  public CoinPack(String name, Double credits, String label, Double percentage, String badge, int promotionId,
                  Integer campaignActionId, Integer vipBenefitPercentage) {
    super(name, label);
    this.totalCredits = credits;

    this.percentage = percentage;
    this.vipBenefitPercentage = vipBenefitPercentage;
    this.badge = badge;

    this.promotionId = promotionId;
    this.campaignActionId = campaignActionId;

    // The inputs to the base value are final, so the value computed here stays consistent for the
    // life of the object.
    computeBaseCredits();
  }

  public CoinPack(CoinPack other) {
    super(other);
    this.totalCredits = other.totalCredits;

    // The base is copied rather than recomputed; both give the same value because its inputs are
    // final and copied alongside it.
    this.baseCredits = other.baseCredits;

    this.percentage = other.percentage;
    this.badge = other.badge;

    this.promotionId = other.promotionId;
    this.campaignActionId = other.campaignActionId;
    this.vipBenefitPercentage = other.vipBenefitPercentage;

  }

  /** The out-of-credits screen's name for {@link #getSortOrder()}. */
  public Integer getSortKey() {
    return getSortOrder();
  }

  public int getPromotionId() {
    return promotionId;
  }

  public Integer getCampaignActionId() {
    return campaignActionId;
  }

  /**
   * Strips the bonus out of the total. For example, total 120, percentage 15 and VIP 5 gives 100 *
   * 120 / 120 = 100. With a null percentage the VIP bonus is ignored, so a total of 120 stays 120,
   * and a null total gives 0.
   */
  private void computeBaseCredits() {
    double credits = (totalCredits == null) ? 0 : totalCredits;
    double percentage = 0;
    // the VIP benefit only counts when a percentage is set
    if(this.percentage != null) {
      percentage = this.percentage;
      double vipPercentage = (vipBenefitPercentage != null) ? vipBenefitPercentage : 0;
      percentage += vipPercentage;
    }

    baseCredits = 100 * credits / (100 + percentage);
  }

  public Double getBaseCredits() {
    return this.baseCredits;
  }

  /**
   * Credits bought per unit of price, used only for ordering. For example, 500 credits at a price
   * of 5 gives 100. A null or zero price yields 0, so such packs sort after every priced pack.
   */
  private double getCreditsPerCurrency() {
    double priceValue = this.getTotalCredits();
    if (this.price == null || this.price == 0) {
      return 0.0;
    }
    return priceValue / price;
  }

  public void setBadge(String badge){
    this.badge = badge;
  }

  public Double getPercentage() {
    return percentage;
  }
  public double getTotalCredits() {
    return totalCredits;
  }

  @Override
  public String toString() {
    return "Coinpack{" +
        "_name='"+ id +"\'"+
        ", _totalCredits="+ totalCredits +
        ", _baseCredits="+ baseCredits +
        ", _identifier='"+ name +"\'"+
        ", _percentage="+ percentage +
        ", _formattedPrice='"+ subtitle +"\'"+
        ", _price="+ price +
        ", _currencyCode='"+ currency +"\'"+
        ", _badge='"+ badge +"\'"+
        ", _promotionId="+ promotionId +
        ", _campaignActionId="+ campaignActionId +
        ", _vipBenefitPercentage="+ vipBenefitPercentage  +
        ", _vipPoints="+ bonus +
        ", _vipLevelAfterPurchase="+ reward +
        '}';
  }

  public boolean isBestValue() {
    // The match ignores case, so a badge set elsewhere with different casing still counts as best
    // value.
    return this.badge != null && this.badge.equalsIgnoreCase(BADGE_BEST_VALUE);
  }

  /**
   * Sorts the given list in place and returns that same list; a null or empty list is returned
   * untouched. Each pack's badge is reset before the id-based badges are applied, so badges from
   * an earlier call do not carry over except through the sort's tie-breaking.
   */
  public static List<CoinPack> sortAndAssignBadges(List<CoinPack> items){

    if(items != null && items.size() > 0) {
      // The sort runs before the badges are cleared, so when credits per currency tie, a pack
      // still holding a best-value badge from an earlier call is ordered first.
      Collections.sort(items, new ValueComparator());

      for (int i = 0; i < items.size(); i++) {
        CoinPack coinPack = items.get(i);
        coinPack.setBadge(null);

        if(coinPack.getId().equals("xxs")) {
          coinPack.setBadge(CoinPack.BADGE_STARTER_PACKAGE);
        } else if(coinPack.getId().equals("m")) {
          coinPack.setBadge(CoinPack.BADGE_MOST_POPULAR);
        }
      }

      // This replaces any starter or most-popular badge that the top pack received in the loop
      // above.
      CoinPack firstOffer = items.get(0);
      firstOffer.setBadge(CoinPack.BADGE_BEST_VALUE);
    }

    return items;
  }

  public int getVipBenefitPercentage() {
    return (vipBenefitPercentage != null) ? vipBenefitPercentage : 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CoinPack)) return false;
    if (!super.equals(o)) return false;

    CoinPack coinPack = (CoinPack) o;

    // The badge and the derived base are part of equality and of the hash, so setBadge, which
    // sortAndAssignBadges calls on every pack, changes how a pack compares and hashes.
    if (promotionId != coinPack.promotionId) return false;
    if (campaignActionId != null ? !campaignActionId.equals(coinPack.campaignActionId) : coinPack.campaignActionId != null) return false;
    if (totalCredits != null ? !totalCredits.equals(coinPack.totalCredits) : coinPack.totalCredits != null) return false;
    if (baseCredits != null ? !baseCredits.equals(coinPack.baseCredits) : coinPack.baseCredits != null) return false;
    if (percentage != null ? !percentage.equals(coinPack.percentage) : coinPack.percentage != null) return false;
    if (badge != null ? !badge.equals(coinPack.badge) : coinPack.badge != null) return false;
    return vipBenefitPercentage != null ? vipBenefitPercentage.equals(coinPack.vipBenefitPercentage) : coinPack.vipBenefitPercentage == null;

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (totalCredits != null ? totalCredits.hashCode() : 0);
    result = 31 * result + (baseCredits != null ? baseCredits.hashCode() : 0);
    result = 31 * result + (percentage != null ? percentage.hashCode() : 0);
    result = 31 * result + (badge != null ? badge.hashCode() : 0);
    result = 31 * result + promotionId;
    result = 31 * result + (campaignActionId != null ? campaignActionId.hashCode() : 0);
    result = 31 * result + (vipBenefitPercentage != null ? vipBenefitPercentage.hashCode() : 0);
    return result;
  }

  /**
   * The comparator is raw and casts each argument to CoinPack. Its private constructor can still
   * be called from the enclosing class, which is where sortAndAssignBadges creates it.
   */
  static class ValueComparator implements Comparator {

    private ValueComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
      return this.compareByValue((CoinPack) o1, (CoinPack) o2);
    }

    /**
     * Orders by descending credits per currency. For example, with 100 against 120 it returns 1,
     * which puts the second pack first. On a tie a best-value pack goes first. If either argument
     * is null, the two are treated as equal.
     */
    public int compareByValue(CoinPack coinPack1, CoinPack coinPack2) {
      if (coinPack1 == null || coinPack2 == null) {
        return 0;
      }
      double creditsPerCurrency1 = coinPack1.getCreditsPerCurrency();
      double creditsPerCurrency2 = coinPack2.getCreditsPerCurrency();
      if (creditsPerCurrency1 < creditsPerCurrency2) {
        return 1;
      } else if (creditsPerCurrency1 > creditsPerCurrency2) {
        return -1;
      } else if (coinPack1.isBestValue()) {
        return -1;
      } else {
        return coinPack2.isBestValue() ? 1 : 0;
      }
    }
  }
}
