/*
 * Tracks a scroll panel's horizontal offset and state so that game icons and animated widgets are
 * told when they enter or leave the viewport. When scrolling stops, the icons are tested for
 * overlap and each result goes to ItemIconHelper with the previous one. On slow devices any other
 * state hides every icon and clears the stored visibility. A cell cache keyed by widget hash is
 * shared with the helper across these calls.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StateUpdateHandler implements ScrollListener {
  private final ViewInfos.ListInfo host;
  
  private final StringLookup renderer;
  
  private final TaskScheduler layer;
  
  private final PerformanceTier quality;
  
  /**
   * The last offset from onScrolled, used as the horizontal shift of the viewport.
   */
  private double scale;
  
  private ScrollListener.ScrollState state;
  
  public StateUpdateHandler(ViewInfos.ListInfo host, StringLookup renderer, TaskScheduler layer) {
    this.host = host;
    this.renderer = renderer;
    this.layer = layer;
    this.quality = DeviceTierClassifier.getCachedTier();
  }
  
  @Override
  public void onScrolled(ScrollPanelWidget scroll, double scale, double orientation) {
    this.scale = scale;
  }
  
  /**
   * Per-widget entries keyed by hashCode, owned here but filled and cleared by ItemIconHelper.
   */
  private Map<Integer, Cancelable> cellCache = new HashMap<Integer, Cancelable>();
  
  /**
   * Visibility from the previous pass; a missing key counts as not visible.
   */
  private Map<Integer, Boolean> visibility = new HashMap<Integer, Boolean>();
  
  private long lastRestTime = 0L;
  
  @Override
  public void onStateChanged(ScrollPanelWidget scroll, ScrollListener.ScrollState state) {
    this.state = state;
    if (state == ScrollListener.ScrollState.Resting) {
      this.lastRestTime = System.currentTimeMillis();
      updateVisibility(scroll, false);
    } else if (this.quality == PerformanceTier.Slow) {
      refreshAll(scroll);
    } 
  }
  
  // Reports for each icon whether its horizontal bounds overlap the viewport.
  public void updateVisibility(ScrollPanelWidget scroll, boolean force) {
    synchronized (this) {
      // The viewport is shifted horizontally by the stored scroll offset before the overlap test.
      WidgetRect viewport = new WidgetRect(0.0D, 0.0D, scroll.getWidth(), scroll.getHeight()).translate(this.scale, 0.0D);
      List<GameIconApi> games = scroll.findAll(GameIconApi.class);
      List<AnimatedWidget> animated = scroll.findAll(AnimatedWidget.class);
      Set<Widget> visibles = new HashSet<Widget>();
      visibles.addAll(games);
      visibles.addAll(animated);
      for (Widget w : visibles) {
        int id = w.hashCode();
        boolean visible = (this.visibility.containsKey(Integer.valueOf(id)) && this.visibility.get(Integer.valueOf(id)).booleanValue());
        WidgetRect wvp = WidgetUtils.relativeRect(w, scroll);
        // Overlap is strict. With a viewport from 100 to 400, a widget spanning 390 to 450 is
        // visible, but one whose right edge is exactly 100 is not.
        boolean vis = (wvp.getRight() > viewport.x && wvp.x < viewport.getRight());
        ItemIconHelper.onVisibilityChanged(w, force, id, visible, this.host, this.cellCache, this.layer, this.renderer, vis);
        this.visibility.put(Integer.valueOf(id), Boolean.valueOf(vis));
      } 
    } 
  }
  
  public void refreshAll(ScrollPanelWidget scroll) {
    List<GameIconApi> games = scroll.findAll(GameIconApi.class);
    List<AnimatedWidget> animated = scroll.findAll(AnimatedWidget.class);
    Set<Widget> visibles = new HashSet<Widget>();
    visibles.addAll(games);
    visibles.addAll(animated);
    for (Widget w : visibles)
      ItemIconHelper.onWidgetHidden(w, w.hashCode(), this.cellCache); 
    // Cleared so the next pass treats every widget as previously hidden.
    this.visibility.clear();
  }
  
  public boolean isRecentlyResting() {
    long now = System.currentTimeMillis();
    long elapsed = now - this.lastRestTime;
    // True only while resting and within 300 ms of the moment resting began.
    return (this.state == ScrollListener.ScrollState.Resting && elapsed < 300L);
  }
}
