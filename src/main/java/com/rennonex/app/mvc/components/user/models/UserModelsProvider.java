/*
 * Holds a lazily created UserProfile and a ClaimableBonusModel, each passed to the inherited
 * model's addModel when created; getProfile and getCheats both return the bonus model.
 */
package com.rennonex.app.mvc.components.user.models;

import unnamed.ClaimableBonusModel;
import unnamed.ComponentModel;
import unnamed.StorageProvider;
import unnamed.UserModel;
import unnamed.UserProfile;

public class UserModelsProvider extends ComponentModel {

    private UserProfile userModel;
    private ClaimableBonusModel userBarModel;

    public UserModelsProvider(StorageProvider storageProvider) {
        super(storageProvider);
    }

    @Override
    public void init() {
        getUserModel();

        // Created on every init call without a null check, unlike the lazy getters.
        userBarModel = new ClaimableBonusModel(context);
        model.addModel(userBarModel);
    }

    public UserProfile getUserModel() {
        // Repeat calls return the same profile and call addModel only once.
        if(userModel == null) {
            userModel = new UserProfile(context);
            model.addModel(userModel);
        }

        return userModel;
    }

    public ClaimableBonusModel getUserBarModel() {
        // Creates a model only when init has not yet set the field.
        if(userBarModel == null) {
            userBarModel = new ClaimableBonusModel(context);
            model.addModel(userBarModel);
        }

        return userBarModel;
    }

    /** The name callers use for {@link #getUserBarModel()}. */
    public ClaimableBonusModel getProfile() {
        return getUserBarModel();
    }

    /** The login and welcome dialogs' name for {@link #getUserBarModel()}, whose refresh asks for the claimable bonuses. */
    public ClaimableBonusModel getCheats() {
        return getUserBarModel();
    }

}
