/*
 * Builds the wheel of fortune screen: a background image, a full-size animation label, a skip
 * button in the top right and a square start button. The Animatable methods look up the animation
 * label by id and forward to it, posting play and update to the host's poster while
 * getActiveAnimation reads it directly.
 */
package unnamed;

import com.ixledor.gta.app.states.StateDailyBonus;
import com.rennonex.app.widgets.IImageViewWidget;

public class WheelOfFortuneScreen extends ViewBuilderHelper implements Animatable {
    private static final boolean SHOW_BOUNDS = false;
    private static final int ANIMATION_WOF = IdGenerator.nextId();

    @Override
    public Widget createView(Object id, ControllerFacade facade, StateBase base, AnimationSink sink, WidgetRect rect) {
        WidgetFactory factory = this.getFactory();
        ContainerWidget root = factory.createContainer(id);
        double width = root.getWidth();
        double height = root.getHeight();
        // The margin is 3% of the width: at a width of 1000 it is 30, and the skip button, 200
        // wide, sits at x 770 and y 30.
        double offset = width * 0.03D;
        IImageViewWidget background = factory.createImage("wof_bg");
        root.addChild(background);
        background.setSize(width, height);
        background.setContentMode(2);
        LabelWidget animation = factory.createLabelWidget();
        root.addChild(animation);
        animation.setId(ANIMATION_WOF);
        animation.setSize(width, height);
        ButtonApi button = factory.createButton();
        root.addChild(button);
        button.setId(StateDailyBonus.BUTTON_SKIP);
        CellStyles.applyStyle(button, 12);
        button.setWidth(width * 0.2D);
        button.setPosition(width - button.getWidth() - offset, offset);
        // The start button is a square 15% of the root's width on each side.
        double size = width * 0.15D;
        ButtonApi start = factory.createButton();
        root.addChild(start);
        start.setId(StateDailyBonus.BUTTON_START);
        start.setSize(size, size);
        start.show();
        start.hide();
        // Adds the skip button's initial frames to the sink.
        FrameBuilder.addInitFramesDefault(sink, new int[]{StateDailyBonus.BUTTON_SKIP}, 8);
        return root;
    }

    @Override
    public void play(Animation type) {
        // If the root is missing or the child is not Animatable, the call is dropped without
        // notice.
        if(this.getRootWidget() != null) {
            Widget child = this.getRootWidget().findChild(ANIMATION_WOF);
            if(child instanceof Animatable) {
                // Posting defers the call, so play returns before the animation starts.
                this.getHost().getPoster().post(new Runnable() {
                    @Override
                    public void run() {
                        ((Animatable)child).play(type);
                    }
                });
            }
        }

    }

    @Override
    public void play(Animation type, Runnable runnable) {
        if(this.getRootWidget() != null) {
            Widget child = this.getRootWidget().findChild(ANIMATION_WOF);
            if(child instanceof Animatable) {
                // The runnable is passed through unchanged to the child's play.
                this.getHost().getPoster().post(new Runnable() {
                    @Override
                    public void run() {
                        ((Animatable)child).play(type, runnable);
                    }
                });
            }
        }

    }

    @Override
    public void update() {
        if(this.getRootWidget() != null) {
            Widget child = this.getRootWidget().findChild(ANIMATION_WOF);
            if(child instanceof Animatable) {
                this.getHost().getPoster().post(new Runnable() {
                    @Override
                    public void run() {
                        ((Animatable)child).update();
                    }
                });
            }
        }

    }

    @Override
    public Animation getActiveAnimation() {
        if(this.getRootWidget() != null) {
            Widget child = this.getRootWidget().findChild(ANIMATION_WOF);
            if(child instanceof Animatable) {
                // Unlike the other forwarding methods, this reads the child immediately rather
                // than posting, and it returns null when there is no root or no Animatable child.
                return ((Animatable)child).getActiveAnimation();
            }
        }

        return null;
    }
}
