/*
 * Receives start, failure and completion of downloads tagged by game or icon type.
 */
package unnamed;

public interface DownloadObserver {
  
  public static final String GAME_DOWNLOAD = "game_download";
  public static final String ICON_DOWNLOAD = "icon_download";
  
  void onDownloadStarted(String type);

  void onDownloadFailed(String type, String guid);

  void onDownloadComplete(String type);
  
}
