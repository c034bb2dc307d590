package com.rennonex.app.mvc.components.user.models;

import unnamed.ClaimableBonusModel;
import unnamed.ComponentModel;
import unnamed.StorageProvider;
import unnamed.UserModel;

public class UserModelsProvider extends ComponentModel {

    private UserModel userModel;
    private ClaimableBonusModel userBarModel;

    public UserModelsProvider(StorageProvider storageProvider) {
        super(storageProvider);
    }

    @Override
    public void init() {
        getUserModel();

        userBarModel = new ClaimableBonusModel(context);
    }

    /**
     * Creates the user model on first call and registers it with the parent model once.
     */
    public UserModel getUserModel() {
        if(userModel == null) {
            userModel = new UserModel(context);
            model.addModel(userModel);
        }

        return userModel;
    }

    public ClaimableBonusModel getUserBarModel() {
        // Creates and registers a new model only when no instance exists yet.
        if(userBarModel == null) {
            userBarModel = new ClaimableBonusModel(context);
            model.addModel(userBarModel);
        }

        return userBarModel;
    }

}
