/*
 * Callback contract that delivers a ResponseStatus through onResult.
 */
package unnamed;

public interface ResponseStatusListener {
  
  public void onResult(ResponseStatus tag);
}
