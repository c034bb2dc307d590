package unnamed;

public class RankedCoinPack extends ShopItem implements Comparable{

  private int priority;
  private int rank;
  private long sortKey;

  public RankedCoinPack(String name, String label) {
    super(name,label);
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public int getPriority() {
    return priority;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public int getRank() {
    return rank;
  }


  public void setSortKey(long sortKey) {
    this.sortKey = sortKey;
  }

  public long getSortKey() {
    return sortKey;
  }

  /** The booster screens' names: the booster id and item key are the item id, the bonus points its bonus. */
  public String getBoosterId() {
    return getId();
  }

  public String getItemKey() {
    return getId();
  }

  public int getBonusPoints() {
    return getBonus();
  }

	@Override
  public int compareTo(Object o) {
    // Passing anything other than a RankedCoinPack throws ClassCastException.
    return compareSortKey((RankedCoinPack)o);
	}

  public int compareSortKey(RankedCoinPack another) {
    // A higher sort key orders first. The result is -1, 0 or 1.
    return Long.compare(another.sortKey, sortKey);
  }
}
