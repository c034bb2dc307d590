/*
 * Lazily creates one TimedBonusModel from the inherited context, passes it to the inherited
 * model's addModel, and returns that same instance from getModel(); init() triggers the creation
 * early.
 */
package com.rennonex.app.mvc.components.timed_bonus.models;

import unnamed.TimedBonusModelSource;
import unnamed.ComponentModel;
import unnamed.StorageProvider;
import unnamed.TimedBonusModel;

public class TimedBonusModelsProvider extends ComponentModel implements TimedBonusModelSource {

    private TimedBonusModel timedBonusModel;

    public TimedBonusModelsProvider(StorageProvider storageProvider) {
        super(storageProvider);
    }

    @Override
    public void init() {
        getModel();
    }

    @Override
    public TimedBonusModel getModel() {
        // The null check keeps a single instance.
        if(timedBonusModel == null) {
            timedBonusModel = new TimedBonusModel(context);
            model.addModel(timedBonusModel);

        }

        return timedBonusModel;
    }

}
