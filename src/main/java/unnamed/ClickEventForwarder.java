/*
 * Forwards dispatcher events to sound playback. Each event id is checked against the host's
 * IdRemapTable and remapped, and the resulting clip id goes to the host's SoundPlayer.
 */
package unnamed;

public class ClickEventForwarder implements EventDispatcher.EventListener {
    private final GameContext host;

    public ClickEventForwarder(GameContext host) {
        this.host = host;
    }

    @Override
    public void onEvent(int eventId) {
        IdRemapTable localization = host.getLocalization();
        if (localization == null || !localization.isAllowed(eventId)) {
            return;
        }

        Integer mappedId = localization.getRemapped(eventId);
        // A plain event with no remapping falls back to the shared button-click id. Data events
        // below get no such fallback and stay silent.
        playEffect(mappedId == null ? Integer.valueOf(ButtonClickEvents.BUTTON_CLICK) : mappedId);
    }

    @Override
    public void onEventWithData(int eventId, int[] data) {
        IdRemapTable localization = host.getLocalization();
        if (localization == null || !localization.isAllowed(eventId)) {
            return;
        }

        playEffect(localization.getRemapped(eventId));
    }

    private void playEffect(Integer clipId) {
        if (clipId == null) {
            return;
        }

        SoundPlayer audioHub = host.getPlatformBridge();
        if (audioHub != null) {
            // Passes the clip id with the fixed values 1.0 and 0.0. Nothing happens when the host
            // has no player.
            audioHub.setVolume(clipId.intValue(), 1.0, 0.0);
        }
    }
}
