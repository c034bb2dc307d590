/*
 * Contract for objects that play an Animation, report the active one, and update.
 */
package unnamed;

public interface Animatable {
    
    void play(Animation animation);
    
    void play(Animation animation, Runnable onFinished);
    
    Animation getActiveAnimation();
    
    void update();
}
