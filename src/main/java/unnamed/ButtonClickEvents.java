/*
 * Reserves one id when the class loads and plays that id on a given SoundPlayer.
 */
package unnamed;

public class ButtonClickEvents {
    public static final int BUTTON_CLICK = IdGenerator.nextId();

    public static void sendButtonClick(SoundPlayer audioPlayer) {
        audioPlayer.play(BUTTON_CLICK);
    }
}
