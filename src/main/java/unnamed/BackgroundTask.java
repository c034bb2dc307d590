/*
 * Marks runnable work; it adds nothing to Runnable's single run method.
 */
package unnamed;

public interface BackgroundTask extends Runnable
{
}
