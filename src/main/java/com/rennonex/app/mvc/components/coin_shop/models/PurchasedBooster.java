/*
 * Records a booster purchase, turning the integer booster code into a BoosterType through fromCode
 * and keeping the bought duration in minutes.
 */
package com.rennonex.app.mvc.components.coin_shop.models;

import java.util.Date;

import unnamed.Booster;
import unnamed.PurchaseRecord;

public class PurchasedBooster extends PurchaseRecord {

	public final Booster.BoosterType boosterTypeId;
	public final int durationInMinutes;
	
	public PurchasedBooster(Date date, String saleSku, int bType, int durationInMinutes, Long purchasePrice) {
		super(date, saleSku, purchasePrice);
		this.boosterTypeId = Booster.BoosterType.fromCode(bType);
		this.durationInMinutes = durationInMinutes;
	}
}
