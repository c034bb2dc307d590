/*
 * Creates three models bound to the storage context, each on the first call to its getter, and
 * adds each one to the shared model with addModel when it is created. init calls all three getters
 * so the models exist up front; after that every getter returns the cached instance.
 */
package com.rennonex.app.mvc.components.game_list.models;

import unnamed.ConfiguredGamesModel;
import unnamed.GameListModel;
import unnamed.GameStartModel;
import unnamed.ModelProvider;
import unnamed.ComponentModel;
import unnamed.StorageProvider;

public class GameListModelsProvider extends ComponentModel implements ModelProvider
{
	private ConfiguredGamesModel settingsModel;
	private GameListModel listModel;
	private GameStartModel detailsModel;

	public GameListModelsProvider(StorageProvider context)
	{
		super(context);
	}

	@Override
	public synchronized void init()
	{
		getListModel();
		getSettingsModel();
		getDetailsModel();
	}

	public synchronized ConfiguredGamesModel getSettingsModel()
	{
		// The getters are synchronized, so two threads asking at once get the same instance, and
		// it is added to the model only once.
		if (settingsModel == null)
		{
			settingsModel = new ConfiguredGamesModel(context);
			model.addModel(settingsModel);
		}
		return settingsModel;
	}

	@Override
	public synchronized GameListModel getListModel()
	{
		if (listModel == null)
		{
			listModel = new GameListModel(context);
			model.addModel(listModel);
		}
		return listModel;
	}

	@Override
	public synchronized GameStartModel getDetailsModel()
	{
		if (detailsModel == null)
		{
			detailsModel = new GameStartModel(context);
			model.addModel(detailsModel);
		}
		return detailsModel;
	}

}
