/*
 * Component model that, on init, creates one LoginModel from the storage context and adds it to
 * the inherited model container; both getters return that same instance, which is null until init
 * runs.
 */
package com.rennonex.app.mvc.components.nrgs_user_core.models;

import unnamed.ComponentModel;
import unnamed.LoginModel;
import unnamed.StorageProvider;

public class NrgsUserCoreModelsProvider extends ComponentModel {

	private LoginModel userCoreModel;

	public NrgsUserCoreModelsProvider(StorageProvider context) {
		super(context);
	}

	@Override
	public void init() {
		userCoreModel = new LoginModel(context);
		model.addModel(userCoreModel);
	}

	public LoginModel getUserCoreModel() {
		return userCoreModel;
	}

	/** Callers' name for {@link #getUserCoreModel()}. */
	public LoginModel getLoginModel() {
		return userCoreModel;
	}

}
