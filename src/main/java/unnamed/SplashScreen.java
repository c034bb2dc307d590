/*
 * Builds a splash screen from three layers, added in this order: a background image, a centred
 * animation and a progress label. The Animatable methods pass their calls to the animation label,
 * which they find by the ANIM_SPLASHSCREEN id.
 */
package unnamed;

import com.ixledor.gta.app.states.StatePrepareLobby;
import com.rennonex.app.widgets.IImageViewWidget;

public class SplashScreen extends ViewBuilderHelper implements Animatable {

    private static final int ANIM_SPLASHSCREEN = IdGenerator.nextId();

    @Override
    public Widget createView(Object data,
                              ControllerFacade controller,
                              StateBase state,
                              AnimationSink sink,
                              WidgetRect measuredBounds) {

        WidgetFactory widgetFactory = getWidgetFactory();

        ContainerWidget screen = widgetFactory.createContainer(data);
        addBackground(screen, widgetFactory);
        addSplashAnimation(screen, widgetFactory);
        addProgressLabel(screen, widgetFactory);

        return screen;
    }

    private void addBackground(ContainerWidget screen, WidgetFactory widgetFactory) {

        IImageViewWidget logo = widgetFactory.createImage("splash_screen_background");
        screen.addChild(logo);

        DSize imageSize = logo.getPlaceholderImage();
        // Keeps the image's aspect ratio at full screen height; e.g. a 1920x1080 image on a screen
        // 720 high becomes 1280 wide, at the image's default position.
        double width = (screen.getHeight() * imageSize.width) / imageSize.height;
        logo.setSize(width, screen.getHeight());
        logo.updateLayout();
    }

    private void addProgressLabel(ContainerWidget screen, WidgetFactory widgetFactory) {

        TextWidget progress = widgetFactory.createText();
        screen.addChild(progress);
        progress.setSize(screen.getWidth(), screen.getHeight() * 0.08d);
        progress.setId(StatePrepareLobby.LABEL_PROGRESS);
        CellStyles.applyStyle(progress, CellStyles.FontSize.LARGE, CellStyles.FontWeight.LIGHT);
        progress.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        // Centred horizontally at 55% of the screen height.
        progress.setPosition(screen.getCenterX(), screen.getHeight() * 0.55, 19);
    }

    private void addSplashAnimation(ContainerWidget screen, WidgetFactory widgetFactory) {

        LabelWidget label = widgetFactory.createLabelWidget();
        screen.addChild(label);
        label.setId(ANIM_SPLASHSCREEN);

        // The animation is loaded and started while the view is built, before any call to play.
        TimelinePlayer player = AnimationLoader.loadAnimation(getResourceContext(), "splashscreen_anim.json", false);
        double animWidth = player.getWidth();
        double animHeight = player.getHeight();

        // The animation's aspect ratio scales it to screen height and centres it; e.g. 400x300 on
        // a 1000x600 screen gives 800 wide at offset 100. A result wider than the screen gives a
        // negative offset.
        double imageWidth = animWidth / animHeight;
        double screenWidth = screen.getHeight() * imageWidth;
        double offset = (screen.getWidth() - screenWidth) / 2d;
        label.setBounds(new WidgetRect(offset, 0, screenWidth, screen.getHeight()));
        label.setAnimation(player);

        player.start();
    }

    @Override
    public void play(Animation animation) {
        // Passed on only when the label implements Animatable; otherwise nothing happens.
        Widget widget = getRootWidget().findChildById(ANIM_SPLASHSCREEN);
        if(widget instanceof Animatable) {
            ((Animatable)widget).play(animation);
        }
    }

    @Override
    public void play(Animation animation, Runnable onFinished) {
    }

    @Override
    public void update() {
        Widget widget = getRootWidget().findChildById(ANIM_SPLASHSCREEN);
        if(widget instanceof Animatable) {
            ((Animatable)widget).update();
        }
    }

    @Override
    public Animation getActiveAnimation() {
        // Null when the label is missing or does not implement Animatable.
        Widget widget = getRootWidget().findChildById(ANIM_SPLASHSCREEN);
        if(widget instanceof Animatable) {
            return ((Animatable)widget).getActiveAnimation();
        }

        return null;
    }
}
