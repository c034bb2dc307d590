/*
 * Runs a script string; GameBridge sends every script it builds through it.
 */
package unnamed;

public interface ScriptExecutor {
    void executeScript(String script);
}
