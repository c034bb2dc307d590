/*
 * Shows the consent reminder popup: a description with clickable links, a consent button and a
 * "later" button side by side, a reward label at the bottom, and three images with captions that
 * animate in. play lays the widgets out and queues the animations; text for the description and
 * reward arrives later through onStringProperty and is applied through the screen notifier. Link
 * clicks go to a handler delivered as the "link_handler" property, which onDetach drops again.
 */
package unnamed;

import com.ixledor.gta.app.states.StateConsentReminder;
import com.rennonex.app.widgets.IImageViewWidget;

import lombok.val;

/**
 * Consent Reminder View
 */
public class ConsentReminderView extends AbstractPopupScreen {

    private static final boolean SHOW_BOUNDS = false;
    
    /**
     * Generated ids for the three images, used in the animation steps queued at the end of play.
     */
    private static final int ANIMATED_IMAGE_EVENTS = IdGenerator.nextId();
    private static final int ANIMATED_IMAGE_BONI = IdGenerator.nextId();
    private static final int ANIMATED_IMAGE_OFFERS = IdGenerator.nextId();
    
    // optionally handles links in the description text
    private ValueConsumer<String> linkHandler;

    public ConsentReminderView() {
        super(ViewOptions.builder()
                .colorScheme(CellStyles.ColorScheme.GLASS_DIVIDER_BIG)
                .setAlpha(0.15f)
                .colorMode(CellStyles.ColorMode.YELLOW).build());
    }

    @Override
    public void onPropertyUpdated(String key, Object value) {
        super.onPropertyUpdated(key, value);

        if ("link_handler".equals(key) && value instanceof ValueConsumer<?>) {
            // Any ValueConsumer under this key is kept; the cast to a String consumer is
            // unchecked.
            linkHandler = (ValueConsumer<String>) value;
        }
    }

    @Override
    public void play(ContainerWidget root, ControllerFacade controller, StateBase state, AnimationSink sink,
            WidgetRect clientRect) {

        createTitleLabel(StateConsentReminder.LABEL_TITLE, null);


        final TextTags text = getRenderer().createTags();
        root.addChild(text);
        CellStyles.applyStyle(text, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        text.setId(StateConsentReminder.LABEL_DESC);
        text.setHeight(root.getHeight() * 0.15);
        text.setY(root.getHeight() * 0.05);
        text.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        text.setWidth(root.getWidth() * 0.6);
        text.setLines(3);
        text.setLinkColor(CellStyles.getColor(CellStyles.TextRole.LINK), true);
        text.centerHorizontally();
        // The handler is read at click time, so one set after play still receives links, and
        // clicks without a handler are ignored.
        text.setLinkListener(new ValueConsumer<String>() {
            @Override
            public void accept(String link) {
                if (linkHandler != null) {
                    linkHandler.accept(link);
                }
            }
        });

        final val consentNow = getRenderer().createButton();
        root.addChild(consentNow);
        CellStyles.applyStyle(consentNow, 11);
        consentNow.setId(StateConsentReminder.BUTTON_CONSENT);
        consentNow.setY(root.getHeight() * 0.7);
        consentNow.setWidth(root.getWidth() * 0.4);
        // The consent button's right edge lands one padding past the center: root 1000 and padding
        // 10 give width 400 and x 110, ending at 510.
        consentNow.setX(root.getWidth() / 2.0 - consentNow.getWidth() + CellStyles.getPadding());

        final val consentLater = getRenderer().createButton();
        root.addChild(consentLater);
        CellStyles.applyStyle(consentLater, 3);
        consentLater.setColor(CellStyles.getColor(CellStyles.TextRole.LINK));
        consentLater.setId(StateConsentReminder.BUTTON_CONSENT_LATER);
        consentLater.setY(root.getHeight() * 0.7);
        // The later button is anchored to the right of the consent button at the same y and width,
        // and copies its height.
        consentLater.setAnchorRightOf(consentNow, 0, true);
        consentLater.setWidth(root.getWidth() * 0.4);
        consentLater.setHeight(consentNow.getHeight());

        TextTags reward = getRenderer().createTags();
        root.addChild(reward);
        reward.setId(StateConsentReminder.LABEL_REWARD);
        reward.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        reward.setFlags(32);
        CellStyles.applyStyle(reward, CellStyles.FontSize.LARGE);
        double fontSize = CellStyles.getFontSize(CellStyles.FontSize.NORMAL);
        // Height is 1.5 times the normal font size although the label is styled LARGE.
        reward.setHeight(fontSize * 1.5d);

        // The label sits 0.2 of its own height above the bottom: root 600 and font 20 give height
        // 30 and y 564.
        reward.setY(root.getHeight() - reward.getHeight() * 1.2d);
        reward.setWidth(root.getWidth());

        // Both spacings are negative fractions of the root width; a 1000 wide root gives -50
        // horizontally and -10 vertically.
        final double spaceX = root.getWidth() * -0.05;
        final double spaceY = root.getWidth() * -0.01;
        double animationWidth = root.getWidth() * 0.35;
        
        IImageViewWidget boni = getRenderer().createImage("consent_bonuses_extra");
        root.addChild(boni);
        boni.setId(ANIMATED_IMAGE_BONI);
        // Height keeps the image's aspect ratio: a 200 by 100 image at width 350 becomes 175 tall.
        boni.setSize(animationWidth, animationWidth / boni.getWidth() * boni.getHeight());
        boni.setAnchor(text, spaceY, true);
        // The bonus image is centered; the events and offers images are anchored to its left and
        // right.
        boni.centerHorizontally();
        
        IImageViewWidget events = getRenderer().createImage("consent_special_events");
        root.addChild(events);
        events.setId(ANIMATED_IMAGE_EVENTS);
        events.setSize(animationWidth, animationWidth / events.getWidth() * events.getHeight());
        events.setAnchor(text, spaceY, true);
        events.setAnchorLeftOf(boni, spaceX, true);

        IImageViewWidget offers = getRenderer().createImage("consent_tailored_deals");
        root.addChild(offers);
        offers.setId(ANIMATED_IMAGE_OFFERS);
        offers.setSize(animationWidth, animationWidth / offers.getWidth() * offers.getHeight());
        offers.setAnchor(text, spaceY, true);
        offers.setAnchorRightOf(boni, spaceX, true);
        
        TextWidget eventsText = getRenderer().createText();
        root.addChild(eventsText);
        eventsText.setId(StateConsentReminder.ANIMATED_TEXT_EVENTS);
        CellStyles.applyStyle(eventsText, CellStyles.FontSize.NORMAL);
        eventsText.setAnchor(events, 0, true);
        eventsText.setWidth(root.getWidth() / 4 );
        eventsText.setHeight(CellStyles.getFontSize(CellStyles.FontSize.NORMAL) * 4.5d);
        eventsText.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        eventsText.setLines(3);
        // Each caption is centered under its image: image x 100 and width 350 with a caption 250
        // wide give x 150.
        eventsText.setX(events.getX() + events.getWidth() / 2 - eventsText.getWidth() / 2);
        
        TextWidget boniText = getRenderer().createText();
        root.addChild(boniText);
        boniText.setId(StateConsentReminder.ANIMATED_TEXT_BONI);
        CellStyles.applyStyle(boniText, CellStyles.FontSize.NORMAL);
        boniText.setAnchor(boni, 0, true);
        boniText.setWidth(root.getWidth() / 4 );
        boniText.setHeight(CellStyles.getFontSize(CellStyles.FontSize.NORMAL) * 4.5d);
        boniText.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        boniText.setLines(3);
        boniText.setX(boni.getX() + boni.getWidth() / 2 - boniText.getWidth() / 2);

        TextWidget offersText = getRenderer().createText();
        root.addChild(offersText);
        offersText.setId(StateConsentReminder.ANIMATED_TEXT_OFFERS);
        CellStyles.applyStyle(offersText, CellStyles.FontSize.NORMAL);
        offersText.setAnchor(offers, 0, true);
        offersText.setWidth(root.getWidth() / 4 );
        offersText.setHeight(CellStyles.getFontSize(CellStyles.FontSize.NORMAL) * 4.5d);
        offersText.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        offersText.setLines(3);
        offersText.setX(offers.getX() + offers.getWidth() / 2 - offersText.getWidth() / 2);

        // The reward label gets default init frames; then the three images bounce-scale in and the
        // three captions fade in, each step with 10.
        FrameBuilder.addInitFramesDefault(sink, new int[]{StateConsentReminder.LABEL_REWARD}, 15);
        FrameBuilder.enqueueAll(sink,
                new AnimationStep[]{new AnimationStep(ANIMATED_IMAGE_EVENTS, 10, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, VisibilityState.INIT),
                new AnimationStep(ANIMATED_IMAGE_BONI, 10, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, VisibilityState.INIT),
                new AnimationStep(ANIMATED_IMAGE_OFFERS, 10, AnimationType.BOUNCE_SCALE_ZERO_TO_ONE, VisibilityState.INIT),
                new AnimationStep(StateConsentReminder.ANIMATED_TEXT_EVENTS, 10, AnimationType.FADE_IN, VisibilityState.INIT),
                new AnimationStep(StateConsentReminder.ANIMATED_TEXT_BONI, 10, AnimationType.FADE_IN, VisibilityState.INIT),
                new AnimationStep(StateConsentReminder.ANIMATED_TEXT_OFFERS, 10, AnimationType.FADE_IN, VisibilityState.INIT)});
    }
    

    @Override
    public void onStringProperty(final ControllerFacade controller, final int id, final String value) {
        super.onStringProperty(controller, id, value);

        final Widget root = getRootWidget();
        if (root == null) {
            return;
        }

        // The reward and description are set through the screen notifier rather than directly in
        // this callback.
        if (StateConsentReminder.LABEL_REWARD == id) {
            final TextTags tags = (TextTags) root.findChild(id);
            if (tags != null) {
                getScreen().getNotifier().post(new Runnable() {

                    @Override
                    public void run() {
                        tags.setText(value);
                    }
                });
            }
        }
        
        if (StateConsentReminder.LABEL_DESC == id) {
            final TextTags tags = (TextTags) root.findChild(id);
            if (tags != null) {
                getScreen().getNotifier().post(new Runnable() {

                    @Override
                    public void run() {
                        tags.setText(value);
                    }
                });
            }
        }
    }

    @Override
    public void onDetach() {
        // Cleared so link clicks after detaching are ignored by the null check in the link
        // listener.
        linkHandler = null;

        super.onDetach();
    }

}
