/*
 * Holds the shop's three models and registers each one with the component model once. getWallet
 * creates the wallet model lazily and init also calls it, so the wallet can be fetched before init
 * without being added twice. The bonus and stamp card models exist only after init, and their
 * getters return null before then.
 */
package com.rennonex.app.mvc.components.coin_shop.models;

import unnamed.ComponentModel;
import unnamed.CoinShopModel;
import unnamed.Providers;
import unnamed.ShopBonusModel;
import unnamed.StampCardModel;
import unnamed.StorageProvider;

public class ShopModelsProvider extends ComponentModel implements Providers {
	
	private CoinShopModel coinpackModel;
	private ShopBonusModel boosterModel;
	private StampCardModel stampCardModel;
	
	public ShopModelsProvider(StorageProvider context) {
		super(context);
	}

	@Override
	public void init() {
		getWallet();
		boosterModel = new ShopBonusModel(context);
		model.addModel(boosterModel);
		stampCardModel = new StampCardModel(context);
		model.addModel(stampCardModel);
	}

	@Override
	public CoinShopModel getWallet() {
		if (coinpackModel == null) {
			coinpackModel = new CoinShopModel(context);
			model.addModel(coinpackModel);			
		}
		return coinpackModel;
	}

	@Override
	public ShopBonusModel getInventory() {
		return boosterModel;
	}

	@Override
	public StampCardModel getStore() {
		return stampCardModel;
	}
	
}
