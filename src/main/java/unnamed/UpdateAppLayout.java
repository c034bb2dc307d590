/*
 * Lays out the app update popup inside outerBounds: a large bold title, a centered message label
 * and an update button, each tagged with a StateUpdateApp ID for lookup. All three are added to
 * root, with sizes and positions as fractions of the bounds.
 */
package unnamed;

import com.ixledor.gta.app.states.StateUpdateApp;

public class UpdateAppLayout extends AnimatedPopupBase {
	//general contstants
	private final static boolean SHOW_BOUNDS = false;

	@Override
	public void play(ContainerWidget root, ControllerFacade controller, StateBase state,
						   AnimationSink queue, WidgetRect outerBounds) {

		WidgetFactory wf = getFactory();

		double width = outerBounds.width;
		double height = outerBounds.height;


		TextTags titleLabel = wf.createTextTags();
		root.addChild(titleLabel);
		// The title spans 90% of the bounds width and 20% of the height at yAt(0.13); applyLayout
		// runs after the size and position are set.
		titleLabel.setSize(width * 0.9, height * 0.2);
		titleLabel.setY(outerBounds.yAt(0.13));
		titleLabel.applyLayout();
		titleLabel.setId(StateUpdateApp.LABEL_TITLE);
		CellStyles.apply(titleLabel, CellStyles.FontSize.XXLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
		titleLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		titleLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		TextWidget accountMessageLabel = wf.createTextWidget();
		root.addChild(accountMessageLabel);
		// The message label is 86% wide and 44% high, starting at yAt(0.3), below the title's
		// start.
		accountMessageLabel.setSize(width * 0.86, height * 0.44);
		accountMessageLabel.setY(outerBounds.yAt(0.3));
		accountMessageLabel.applyLayout();
		accountMessageLabel.setTextStyle(CellStyles.textStyle(CellStyles.FontWeight.BOLD), CellStyles.textStyle(CellStyles.FontSize.XLARGE));
		accountMessageLabel.setTextStyle(CellStyles.textStyle(CellStyles.TextRole.TEXT));
		accountMessageLabel.setId(StateUpdateApp.LABEL_TEXT);
		accountMessageLabel.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		accountMessageLabel.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		// The button is 0.358 of the bounds width, about 358 in 1000-wide bounds, and is placed
		// with alignTo at the bounds' center x and yAt(0.84).
		final double buttonY = outerBounds.yAt(0.84);
		final double buttonWidth = outerBounds.width * 0.358;
		ButtonApi updateButton = wf.createButton();
		root.addChild(updateButton);
		CellStyles.apply(updateButton, 11);
		updateButton.setWidth(buttonWidth);
		updateButton.setId(StateUpdateApp.BUTTON_UPDATE);
		updateButton.alignTo(outerBounds.getCenterX(), buttonY, 35);
	}
}
