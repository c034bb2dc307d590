/*
 * Builds a login-trouble popup: a title, then a container sized and placed by the default rect.
 * The container holds a password button with a warning text, an "or" row made of two dividers
 * around a label, and a chat button with its own warning text. Each widget is positioned from the
 * one above it, so creation order matters: the chat button's y depends on the or-row's bottom,
 * which follows the password warning's placement.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_core.states.StateLoginTrouble;
import com.rennonex.app.widgets.IImageViewWidget;

public class LoginTroubleView extends AnimatedPopupBase {

    private static final boolean SHOW_BOUNDS = false;

    @Override
    public void play(ContainerWidget oContainer, ControllerFacade oRootController, StateBase oDestState, AnimationSink animationSink, WidgetRect oDefaultRect) {
        WidgetFactory oFactory = getWidgetFactory();

        // TITLE
        this.addTitle(StateLoginTrouble.LABEL_TITLE);

        // draw all
        ContainerWidget oWidgets = oFactory.createContainer(oDefaultRect.width, oDefaultRect.height);
        // The container matches the default rect and sits at its origin, so child coordinates
        // below are relative to the rect.
        oContainer.addChild(oWidgets);
        oWidgets.setPosition(oDefaultRect.x, oDefaultRect.y);

        // PASSWORD BUTTON
        ButtonApi passwordBtn = oFactory.createButton();
        oWidgets.addChild(passwordBtn);
        CellStyles.applyButtonStyle(passwordBtn, 11);
        passwordBtn.setId(StateLoginTrouble.BUTTON_PASSWORD);
        passwordBtn.setWidth(oDefaultRect.width*0.6);
        // Horizontally at half the rect width and vertically at 35% of its height, so a 500 by 800
        // rect gives (250, 280).
        passwordBtn.setAnchoredPosition(oDefaultRect.width/2, oDefaultRect.height * 0.35, 19);
        TextWidget passwordWarning = oFactory.createText();
        oWidgets.addChild(passwordWarning);
        CellStyles.applyFontSize(passwordWarning, CellStyles.FontSize.NORMAL);
        passwordWarning.setId(StateLoginTrouble.LABEL_PASSWORD_REQUIRE);
        passwordWarning.placeBelow(passwordBtn, CellStyles.getVerticalGap() * .25, true);
        passwordWarning.setHeight(1.3 * CellStyles.getFontSize(CellStyles.FontSize.NORMAL));
        passwordWarning.setWidth(oDefaultRect.width*0.8);
        passwordWarning.sizeToFit();
        passwordWarning.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        passwordWarning.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

        // OR LABEL
        AnchoredWidget oOrLayout = oFactory.createLayout(Orientation.HORIZONTAL);
        oWidgets.addChild(oOrLayout);
        oOrLayout.setHeight(1.3 * CellStyles.getFontSize(CellStyles.FontSize.NORMAL));
        oOrLayout.setAnchorPoint(AnchoredWidget.AnchorPoint.CENTER);
        // The or-row goes a quarter of the vertical gap below the password warning, like the
        // warning under its button.
        oOrLayout.placeBelow(passwordWarning, CellStyles.getVerticalGap() * .25, true);
        IImageViewWidget devider1 = oFactory.createImage("divider");
        oOrLayout.addChild(devider1);
        devider1.setScaleMode(2);
        devider1.setWidth(oDefaultRect.width*0.12);
        // The divider is 0.1 high on iOS and 3.0 high on every other platform; the second divider
        // repeats this choice.
        if(getScreen().getDeviceInfo().getPlatform() == Platform.ios){
            devider1.setHeight(0.1);
        }else{
            devider1.setHeight(3.0);
        }
        // Only the first divider is rotated by 180 degrees; the second keeps its default
        // orientation.
        devider1.setRotation(180.0f);
        TextWidget orWord = oFactory.createText();
        oOrLayout.addChild(orWord);
        CellStyles.applyFontSize(orWord, CellStyles.FontSize.NORMAL);
        orWord.setId(StateLoginTrouble.LABEL_OR);
        orWord.setHeight(1.3 * CellStyles.getFontSize(CellStyles.FontSize.NORMAL));
        orWord.setWidth(oDefaultRect.width*0.2);
        orWord.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        orWord.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
        IImageViewWidget devider2 = oFactory.createImage("divider");
        oOrLayout.addChild(devider2);
        devider2.setScaleMode(2);
        devider2.setWidth(oDefaultRect.width*0.12);
        if(getScreen().getDeviceInfo().getPlatform() == Platform.ios){
            devider2.setHeight(0.1);
        }else{
            devider2.setHeight(3.0);
        }
        oOrLayout.relayout(true);
        // After relayout the row takes its layout size. Its children are 0.12, 0.2 and 0.12 of the
        // rect width, so a width of 500 gives 60, 100 and 60, plus any spacing the layout adds.
        oOrLayout.setSize(oOrLayout.getLayoutSize());

        // CHAT BUTTON
        ButtonApi chatBtn = oFactory.createButton();
        oWidgets.addChild(chatBtn);
        chatBtn.setId(StateLoginTrouble.BUTTON_CHAT);
        CellStyles.applyButtonStyle(chatBtn, 12);
        chatBtn.setWidth(oDefaultRect.width*0.6);
        // The y value is the or-row bottom plus half the button height plus 0.7 of the vertical
        // gap; a bottom of 200, a height of 40 and a gap of 20 give 234.
        chatBtn.setAnchoredPosition(oDefaultRect.width/2, oOrLayout.getBottom() + chatBtn.getHeight()/2 + 0.7 * CellStyles.getVerticalGap(), 35);
        TextWidget liveChatWarning = oFactory.createText();
        oWidgets.addChild(liveChatWarning);
        CellStyles.applyFontSize(liveChatWarning, CellStyles.FontSize.NORMAL);
        liveChatWarning.setId(StateLoginTrouble.LABEL_CHAT_REQUIRE);
        // The chat warning uses the same quarter-gap offset and sizing steps as the password
        // warning.
        liveChatWarning.placeBelow(chatBtn, CellStyles.getVerticalGap() * .25, true);
        liveChatWarning.setHeight(1.3 * CellStyles.getFontSize(CellStyles.FontSize.NORMAL));
        liveChatWarning.setWidth(oDefaultRect.width*0.8);
        liveChatWarning.sizeToFit();
        liveChatWarning.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        liveChatWarning.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

    }

}
