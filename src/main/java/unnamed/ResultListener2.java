package unnamed;

public interface ResultListener2 {
  
  /**
   * Single callback that receives a ResponseStatus and returns nothing.
   */
  public void onResult(ResponseStatus tag);
}
