/*
 * Adds the app's own models to a ComponentModel. init creates each model with the inherited
 * context, registers it with the inherited model container and keeps it in a field, which the
 * getters return. clear empties the container's sub-models and runs init again, so every field
 * points to a new instance afterwards. A second set of getters returns the same instances under
 * other names, and a table keyed by game id holds per-game options.
 */
package com.ixledor.gta.app.models;

import unnamed.AppGameIconsModel;
import unnamed.AppNewsModel;
import unnamed.AppStateModel;
import unnamed.ChallengesModel;
import unnamed.ComponentModel;
import unnamed.ConsentReminderModel;
import unnamed.CurrentGameModel;
import unnamed.FreespinsModel;
import unnamed.LevelUpModel;
import unnamed.RaceModel;
import unnamed.RateAppModel;
import unnamed.UserSettingsModel;
import unnamed.StorageProvider;
import unnamed.ThemeConfigModel;
import unnamed.VersionInfoModel;
import unnamed.VideoAdsModel;
import unnamed.VipLevelInfoModel;

/**
 * extends super class and adds app specific models internaly
 */
public class AppModelsProvider extends ComponentModel {

    /**
     * Each field is set only in init and replaced on every clear; until init runs, the getters
     * return null.
     */
    private AppStateModel appStateModel;
    private UserSettingsModel soundSettings;
    private AppGameIconsModel appGameIconsModel;
    private ThemeConfigModel themeConfigModel;
    private AppNewsModel appNewsModel;
    private VersionInfoModel versionInfoModel;
    private CurrentGameModel currentGameModel;
    private LevelUpModel levelUpModel;
    private VipLevelInfoModel vipLevelInfoModel;
    private RaceModel raceModel;
    private FreespinsModel freespinsModel;
    private ChallengesModel challengesModel;
    private ConsentReminderModel consentReminderModel;
    private RateAppModel rateAppModel;
    private VideoAdsModel videoAdsModel;

    public AppModelsProvider(StorageProvider storageProvider) {
        super(storageProvider);
    }

    @Override
    public void init() {
        // context and model come from ComponentModel; adding each model makes it one of the
        // container's sub-models, which is the list clear later empties.
        appStateModel = new AppStateModel(context);
        model.addModel(appStateModel);
        soundSettings = new UserSettingsModel(context);
        model.addModel(soundSettings);
        appGameIconsModel = new AppGameIconsModel(context);
        model.addModel(appGameIconsModel);
        themeConfigModel = new ThemeConfigModel(context);
        model.addModel(themeConfigModel);
        appNewsModel = new AppNewsModel(context);
        model.addModel(appNewsModel);
        versionInfoModel = new VersionInfoModel(context);
        model.addModel(versionInfoModel);
        currentGameModel = new CurrentGameModel(context);
        model.addModel(currentGameModel);
        levelUpModel = new LevelUpModel(context);
        model.addModel(levelUpModel);
        vipLevelInfoModel = new VipLevelInfoModel(context);
        model.addModel(vipLevelInfoModel);
        raceModel = new RaceModel(context);
        model.addModel(raceModel);
        freespinsModel = new FreespinsModel(context);
        model.addModel(freespinsModel);
        challengesModel = new ChallengesModel(context);
        model.addModel(challengesModel);
        consentReminderModel = new ConsentReminderModel(context);
        model.addModel(consentReminderModel);
        rateAppModel = new RateAppModel(context);
        model.addModel(rateAppModel);
        videoAdsModel = new VideoAdsModel(context);
        model.addModel(videoAdsModel);
    }

    /**
     * Drops the app models and creates them anew, as after a user switch; models fetched before
     * keep their old values.
     */
    public void clear() {
        // Emptying first keeps the second init from registering a second copy of each model next
        // to the old ones.
        model.getSubModels().clear();
        init();
    }

    public AppStateModel getAppStateModel() {
        return appStateModel;
    }
    public UserSettingsModel getSoundSettings() {
        return soundSettings;
    }
    public ThemeConfigModel getThemeConfigModel() {
        return themeConfigModel;
    }
    public AppNewsModel getAppNewsModel() {
        return appNewsModel;
    }
    public VersionInfoModel getVersionInfoModel() {
        return versionInfoModel;
    }
    public CurrentGameModel getCurrentGameModel() {
        return currentGameModel;
    }
    public LevelUpModel getLevelUpModel() {
        return levelUpModel;
    }
    public VipLevelInfoModel getVipLevelInfoModel() {
        return vipLevelInfoModel;
    }
    public RaceModel getRaceModel() {
        return raceModel;
    }
    public FreespinsModel getFreespinsModel() {
        return freespinsModel;
    }
    public ChallengesModel getChallengesModel() {
        return challengesModel;
    }
    public ConsentReminderModel getConsentReminderModel() {
        return consentReminderModel;
    }
    public RateAppModel getRateAppModel() {
        return rateAppModel;
    }
    public VideoAdsModel getVideoAdsModel() {
        return videoAdsModel;
    }

    /* The names callers use for the models above. */

    public AppStateModel getAppState() {
        return appStateModel;
    }
    /**
     * Same AppStateModel as getAppState and getLinkTarget; a change through one name is seen
     * through all three.
     */
    public AppStateModel getLobbyModel() {
        return appStateModel;
    }
    /**
     * Returns the news model.
     */
    public AppNewsModel getPlatform() {
        return appNewsModel;
    }
    /**
     * getModeGroup and getGameModel both return the current game model.
     */
    public CurrentGameModel getModeGroup() {
        return currentGameModel;
    }
    public CurrentGameModel getGameModel() {
        return currentGameModel;
    }
    public LevelUpModel getLevelModel() {
        return levelUpModel;
    }
    public VipLevelInfoModel getVipLevelInfo() {
        return vipLevelInfoModel;
    }
    public RateAppModel getRatingModel() {
        return rateAppModel;
    }
    public ChallengesModel getChallenges() {
        return challengesModel;
    }
    public RaceModel getRaces() {
        return raceModel;
    }
    public VideoAdsModel getVideoAds() {
        return videoAdsModel;
    }
    /**
     * Same instance as getSoundSettings.
     */
    public UserSettingsModel getUserSettings() {
        return soundSettings;
    }
    public AppStateModel getLinkTarget() {
        return appStateModel;
    }

    /** Per-game lobby options by game id: a game whose options suppress messages shows no lobby messages when it closes. */
    private final java.util.Hashtable<String, GameOptions> gameRegistry = new java.util.Hashtable<>();

    /**
     * Returns the live table, not a copy, so entries put by one caller are seen by all; Hashtable
     * rejects null keys and values. clear leaves it untouched, so options survive a model reset.
     */
    public java.util.Hashtable<String, GameOptions> getGameRegistry() {
        return gameRegistry;
    }

    public static class GameOptions {
        /**
         * Defaults to false.
         */
        public boolean suppressMessages;
    }
}
