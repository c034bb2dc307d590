/*
 * Callback that receives one message box data object to process.
 */
package unnamed;

public interface MessageBoxDataConsumer {
    void accept(MessageBoxData messageBoxData);
}
