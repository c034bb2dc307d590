package unnamed;

public class PlaceholderContent extends ViewBuilderHelper {

    public PlaceholderContent() {
        setViewBuilder(new ImmediateRunner());
    }

    @Override
    public Widget createView(Object owner, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
        WidgetFactory f = getWidgetFactory();
        ContainerWidget root = f.createContainer(owner);

        // Read as an ARGB int, Integer.MIN_VALUE (0x80000000) is black at alpha 128.
        root.setBackgroundColor(Integer.MIN_VALUE);

        ChallengeRewardPopup.addCloseButton(f, root);
        // The container the milestone reward (ChallengeRewardController's view) shows in, as the game screen has it.
        ChallengeRewardPopup.addMilestoneRewardIcon(f, root);

        return root;
    }
}
