package com.rennonex.app.mvc.components.nrgs_user_fun.models;

import unnamed.ComponentModel;
import unnamed.DailyBonusModel;
import unnamed.SecurityQuestionsModel;
import unnamed.StorageProvider;

/**
 * Provider for Nrgs user fun models.
 * Manages model lifecycle and provides access to individual model instances.
 * Initializes models on component creation and adds them to the component model collection.
 */
public class NrgsUserFunModelsProvider extends ComponentModel {

    private SecurityQuestionsModel userFunModel;
    private DailyBonusModel infoModel;

    /**
     * Creates a new NrgsUserFunModelsProvider with the specified storage provider.
     *
     * @param context the storage provider
     */
    public NrgsUserFunModelsProvider(StorageProvider context) {
        super(context);
    }

    /**
     * The daily bonus model is created before the security questions model, so the two are added
     * to the component's model collection in that order.
     */
    @Override
    public void init() {
        getInfoModel();
        getUserFunModel();
    }

    /**
     * Gets the security questions model instance, creating it if necessary.
     *
     * @return the security questions model instance
     */
    public SecurityQuestionsModel getUserFunModel() {
        // Created on first access only and registered with the model collection once, so repeated
        // calls never add a duplicate.
        if (this.userFunModel == null) {
            this.userFunModel = new SecurityQuestionsModel(this.context);
            this.model.addModel(this.userFunModel);
        }
        return this.userFunModel;
    }

    /** Callers' name for {@link #getUserFunModel()}. */
    public SecurityQuestionsModel getSecurityQuestionsModel() {
        return getUserFunModel();
    }

    /**
     * Gets the daily bonus model instance, creating it if necessary.
     *
     * @return the daily bonus model instance
     */
    public DailyBonusModel getInfoModel() {
        // Same lazy rule as above: one instance per provider, added to the collection only when
        // first created.
        if (this.infoModel == null) {
            this.infoModel = new DailyBonusModel(this.context);
            this.model.addModel(this.infoModel);
        }
        return this.infoModel;
    }
}
