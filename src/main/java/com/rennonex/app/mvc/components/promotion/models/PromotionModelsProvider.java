/*
 * Lazily builds one PromotionsModel from the inherited context and the promotion given at
 * construction, and hands it to the inherited model's addModel; init() forces that creation early.
 */
package com.rennonex.app.mvc.components.promotion.models;

import unnamed.ComponentModel;
import unnamed.PromotionModel;
import unnamed.PromotionsModel;
import unnamed.StorageProvider;

public class PromotionModelsProvider extends ComponentModel {
    private PromotionsModel promotionModel;
    private final PromotionModel promotion;

    public PromotionModelsProvider(StorageProvider storageProvider, PromotionModel promotion) {
        super(storageProvider);
        this.promotion = promotion;
    }

    @Override
    public void init() {
        getPromotionModel();
    }

    public PromotionsModel getPromotionModel() {
        // The null check makes later calls return the same instance and call addModel only once.
        if(promotionModel == null) {
            promotionModel = new PromotionsModel(context, promotion);
            model.addModel(promotionModel);
        }

        return promotionModel;
    }

}
