/*
 * Hosts the game screen. It presents either the empty frame or the game container, depending on
 * the advantage setting. When matching Boolean properties change, it toggles the loading, exiting
 * and overlay views, and it can pause or resume the game WebView. Visibility and WebView calls are
 * posted to each view so they run on the UI thread. Animation and script calls are forwarded to
 * the presenter when it implements the matching interface, and are otherwise dropped.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixledor.gta.app.states.game.StateGTAGame;
import com.ixledor.gta.app.views.GtaViewBase;

import resources.R;

public class GameScreenView extends GtaViewBase implements Animatable, ScriptExecutor {

    public GameScreenView(ActivityProvider host, StateBase item) {
        super(host, item);
    }

    @Override
    public boolean canLayout(View view) {
        super.canLayout(view);

        ViewGroup gameContainer = null;

        // With advantage enabled for these user and platform settings the game goes into
        // emptyFrameLayout; otherwise into game_container.
        if (AdvantageHelper.isAdvantageEnabled(((AppMvcController) getOwnerState().getNotifier()).getUserSettings(), ((AppMvcController) getOwnerState().getNotifier()).getPlatformSettings())){
            gameContainer = (ViewGroup) view.findViewById(R.id.emptyFrameLayout);
        } else {
            gameContainer = (ViewGroup) view.findViewById(R.id.game_container);
        }


        if(gameContainer!=null) {
            present(gameContainer);
        }

        return gameContainer != null;
    }

    @Override
    public void onPropertyChanged(String property, Object value) {
        View rootView = getView();
        // Without a root view every property goes straight to the base class; once one exists,
        // property must be non-null since equals is called on it.
        if (rootView != null) {

            if (property.equals("loading_screen") && value instanceof Boolean) {
                final boolean visible = (boolean) value;

                final View loadingScreen = rootView.findViewWithTag(GameScreenLayout.CONTAINER_LOADING_SCREEN);
                if (loadingScreen != null) {
                    loadingScreen.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingScreen.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    });
                }

                // Returns even when the loading view is missing, so the base class never sees this
                // property.
                return;
            }

            if (property.equals("exiting_screen") && value instanceof Boolean) {
                final boolean visible = (boolean) value;
                final View exitingScreen = rootView.findViewWithTag(GameScreenLayout.CONTAINER_EXITING_SCREEN);
                if (exitingScreen != null) {
                    exitingScreen.post(new Runnable() {
                        @Override
                        public void run() {
                            exitingScreen.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    });
                }

                return;
            }

            if (property.equals("property_anim_overlay") && value instanceof Boolean) {
                final boolean visible = (boolean) value;
                final View overlay = rootView.findViewWithTag(StateGTAGame.ANIM_GAME_OVERLAY);
                if (overlay != null) {
                    overlay.post(new Runnable() {
                        @Override
                        public void run() {
                            overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    });

                    // Unlike the two branches above, this returns only when the overlay exists; a
                    // missing overlay lets the property reach the base class.
                    return;
                }
            }
        }

        super.onPropertyChanged(property, value);
    }

    public void setWebViewPaused(final boolean paused){
        final View rootView = getView();
        // No root view, or a tagged view that is not a WebView, makes this a no-op.
        if (rootView == null){return;}
        final View gameWebView = rootView.findViewWithTag(GameScreenLayout.GAME_WEBVIEW);
        if (gameWebView instanceof WebView){
            // WebView onPause and onResume are posted so they run on the UI thread.
            gameWebView.post(new Runnable() {
                @Override
                public void run() {
                    if(paused) {
                        ((WebView)gameWebView).onPause();
                    } else {
                        ((WebView)gameWebView).onResume();
                    }
                }
            });
        }
    }

    @Override
    public void play(Animation animation) {
        if (presenter instanceof Animatable) {
            ((Animatable) presenter).play(animation);
        }
    }

    @Override
    public void play(Animation animation, Runnable completionCallback) {
        if (presenter instanceof Animatable) {
            ((Animatable) presenter).play(animation, completionCallback);
        }
    }

    @Override
    public void update() {
        if (presenter instanceof Animatable) {
            ((Animatable) presenter).update();
        }
    }

    @Override
    public Animation getActiveAnimation() {
        if (presenter instanceof Animatable) {
            return ((Animatable) presenter).getActiveAnimation();
        }

        // Null here also covers a presenter that is not Animatable.
        return null;
    }

    @Override
    public void executeScript(String script) {
        // Scripts are dropped silently when the presenter cannot execute them.
        if (presenter instanceof ScriptExecutor) {
            ((ScriptExecutor) presenter).executeScript(script);
        }
    }
}
