/*
 * Lays out the reminder popup inside root using fractions of its width and height, so the layout
 * scales with the root. The title comes first, then the icon on the left, two stacked labels on
 * the right and the subscribe button centered at the bottom, each tagged with its state id.
 */
package unnamed;

import com.ixledor.gta.app.states.StateNotificationReminder;
import com.rennonex.app.widgets.IImageViewWidget;

/**
 * The reminder popup (push opt-in): title, the bonus icon of the reminder's type, the description, the hint that the
 * choice can be changed in the settings, and the subscribe button (the views StateNotificationReminder fills).
 */
public class NotificationReminderPopup extends AbstractPopupScreen {

	NotificationReminderPopup() {
		super(ViewOptions.builder().withStyle(CellStyles.ColorScheme.GLASS_NO_DIVIDER_BIG).withMode(CellStyles.ColorMode.YELLOW).build());
	}

	@Override
	public void play(ContainerWidget root, ControllerFacade controller, StateBase stateBase, AnimationSink animationSink, WidgetRect expectedSize) {
		WidgetFactory wf = getFactory();
		createTitleLabel(StateNotificationReminder.LABEL_TITLE, null);

		// A missing option, or any value other than a ReminderInfo whose type is
		// ShopBonusReminder, falls through to the timed bonus icon. This includes null.
		Object info = controller.getOption(StateNotificationReminder.PROPERTY_REMINDER_TYPE);
		boolean shopBonus = info instanceof StateNotificationReminder.ReminderInfo
				&& ((StateNotificationReminder.ReminderInfo) info).type == StateNotificationReminder.ReminderInfo.ReminderType.ShopBonusReminder;
		IImageViewWidget image = wf.createImage(shopBonus ? "shopbonus_notification_icon" : "timedbonus_notification_icon");
		root.addChild(image);
		image.setId(StateNotificationReminder.REMINDER_IMAGE);
		image.setContentMode(1);
		image.setBounds(new WidgetRect(root.getWidth() * 0.05, root.getHeight() * 0.1, root.getWidth() * 0.3, root.getHeight() * 0.55));

		TextWidget desc = wf.createTextWidget();
		root.addChild(desc);
		desc.setId(StateNotificationReminder.LABEL_DESC);
		desc.setBounds(new WidgetRect(root.getWidth() * 0.4, root.getHeight() * 0.1, root.getWidth() * 0.55, root.getHeight() * 0.4));
		CellStyles.apply(desc, CellStyles.FontSize.LARGE, CellStyles.FontWeight.NORMAL);

		TextWidget changeInfo = wf.createTextWidget();
		root.addChild(changeInfo);
		changeInfo.setId(StateNotificationReminder.LABEL_CHANGE_INFO);
		// The hint sits right under the description, which spans 10% to 50% of the root height, so
		// the hint fills 50% to 70%.
		changeInfo.setBounds(new WidgetRect(root.getWidth() * 0.4, root.getHeight() * 0.5, root.getWidth() * 0.55, root.getHeight() * 0.2));
		CellStyles.apply(changeInfo, CellStyles.FontSize.SMALL, CellStyles.FontWeight.NORMAL);

		ButtonApi button = wf.createButton();
		root.addChild(button);
		button.setId(StateNotificationReminder.BUTTON_SUBSCRIBE);
		CellStyles.apply(button, 11);
		// The bounds read the button's height after CellStyles.apply and put its bottom edge at
		// 99.7% of the root height, spanning 30% to 70% of the width. For example, a 400-high root
		// with a 60-high button puts its top at 338.8.
		button.setBounds(new WidgetRect(root.getWidth() * 0.3, root.getHeight() * 0.997 - button.getHeight(), root.getWidth() * 0.4, button.getHeight()));
	}
}
