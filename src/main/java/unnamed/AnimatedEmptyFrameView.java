/*
 * Lays the owner state's view out into the layout's emptyFrameLayout group. Once that group is
 * found, it builds a WheelNumberRenderer from the bonus model's possible values. The Animatable
 * methods pass straight through to the presenter when the presenter is itself Animatable.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.app.views.GtaViewBase;

import resources.R;

public class AnimatedEmptyFrameView extends GtaViewBase implements Animatable {

    public AnimatedEmptyFrameView(ActivityProvider host, StateBase item) {
        super(host, item);
    }

    @Override
    public boolean canLayout(View view) {
        // The base result is ignored; success here depends only on finding emptyFrameLayout.
        super.canLayout(view);

        ViewGroup emptyFrameView =  (ViewGroup) view.findViewById(R.id.emptyFrameLayout);
        if (emptyFrameView != null){
            present(emptyFrameView);
            // If getView still returns null at this point, playInitAnimations does nothing.
            playInitAnimations();
        }

        return emptyFrameView != null;
    }

    private void playInitAnimations() {
        View rootView = getView();

        if (rootView != null) {
            // Requires the state's notifier to be both a ScreenContext and an AppMvcController,
            // with the UserFunController component registered.
            UserFunController userFunController = (UserFunController) ((ScreenContext) getOwnerState().getNotifier())
                    .getScreenProvider().get(UserFunController.COMPONENT_KEY);


            com.rennonex.app.mvc.components.nrgs_user_fun.models.NrgsUserFunModelsProvider modelsProvider = userFunController.getModelsProvider();
            DailyBonusModel slotsModel = modelsProvider.getInfoModel();
            // These values, the view's context and the controller's balance formatter are what the
            // renderer is built from.
            int[] reels = slotsModel.getPossibleValues();

            new WheelNumberRenderer(rootView.getContext(), reels,
                    ((AppMvcController) getOwnerState().getNotifier()).getBalanceFormatter());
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

        // Without an Animatable presenter there is no active animation to report, so null is
        // returned; play and update likewise do nothing in that case.
        return null;
    }
}
