/*
 * Connects the user's sound and music settings to a SoundPlayer. The constructor reaches the
 * settings model through the lobby screen's models and observes two keys on it. Each change
 * notification then pauses or resumes the matching audio. Broadcast state messages release the
 * player's focus or resume it where allowed.
 */
package unnamed;

import com.ixledor.gta.app.models.AppModelsProvider;

import java.util.Set;

// handle pause/resume for BGM/sounds based on user setting
public class AudioSettingsController implements DependencyCollector, StateMessageListener {
    private SoundPlayer audioController;

    /**
     * The player must be assigned before registering, because observer callbacks use it.
     */
    public AudioSettingsController(AppMvcController controller, SoundPlayer audioControllerParam) {
        audioController = audioControllerParam;
        AppModelsProvider models = ((LobbyNavigator)controller.getScreenProvider()
                .getScreen(LobbyNavigator.COMPONENT_KEY)).getModels();
        UserSettingsModel userModel = models.getSoundSettings();
        userModel.addObserver(this, "settingsSound");
        userModel.addObserver(this, "settingsMusic");
    }

    @Override
    public void collectDependencies(DataModel model, Set<String> changedKeys) {
        if (model instanceof UserSettingsModel) {
            // Music is checked first, so if one notification carries both keys, only the music
            // setting is applied.
            if (changedKeys.contains("settingsMusic")) {
                audioController.pauseStreams(((UserSettingsModel)model).getMusic());
            } else if (changedKeys.contains("settingsSound")) {
                audioController.setAutoPaused(((UserSettingsModel)model).getSound());
            }
        }
    }

    @Override
    public void onEvent(StateMessage message) {
        // A BroadcastMessage releases audio focus, and a BroadcastSignal resumes playback through
        // the player's own permission check.
        if (message instanceof BroadcastMessage) {
            audioController.releaseFocus();
        } else if (message instanceof BroadcastSignal) {
            audioController.resumeIfAllowed();
        }
    }
}
