/*
 * Records a coin pack purchase: the fun money received, together with the date, sku and coin
 * price.
 */
package com.rennonex.app.mvc.components.coin_shop.models;

import java.util.Date;

import unnamed.PurchaseRecord;

public class PurchasedCoinpack extends PurchaseRecord {

	public final long funMoney;
	
	public PurchasedCoinpack(Date date, String saleSku, long funMoney, long coinPrice) {
		super(date, saleSku, coinPrice);
		this.funMoney = funMoney;
	}
}
