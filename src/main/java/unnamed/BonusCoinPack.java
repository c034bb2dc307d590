/*
 * Holds a bonus coin pack's tier, percentage and client as public fields.
 */
package unnamed;

public class BonusCoinPack {
	public String tier;
	public int percentage;
	public String client;
	@Override
	public String toString(){
		// Shows tier and percentage only; client is left out.
		return "CoinPack{" +
				"tier='" + tier + '\'' +
				", percentage=" + percentage +
				'}';
	}
}
