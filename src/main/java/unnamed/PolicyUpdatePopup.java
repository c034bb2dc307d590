/*
 * Fills a policy-update popup with an OK button at the bottom, a fifth of the background's width.
 * Above it is a scroll panel tagged ConsentSectionsWidget.CONTAINER_PARENT, given the height left
 * after the button and half the bottom content padding.
 */
package unnamed;

import com.ixledor.gta.app.states.StatePolicyUpdate;

public class PolicyUpdatePopup extends AbstractPopupScreen {
	
	@Override
	public void play(final ContainerWidget background, final ControllerFacade controller, final StateBase state, final AnimationSink container, final WidgetRect popupRect) {

		final WidgetFactory view = getRenderer();

		//
		// OK button
		//	
		final ButtonApi okButton = view.createButton();
		background.addChild(okButton);
		okButton.setId(StatePolicyUpdate.BUTTON_OK);

		CellStyles.applyStyle(okButton, 12);
		
		okButton.setWidth(background.getWidth() * 0.20);
		okButton.setY(background.getHeight() - okButton.getHeight());
		okButton.show();
		
		final ScrollPanelWidget scrollView = view.createScrollPanel(false);
		background.addChild(scrollView);
		// For example, a 500-high background, a 60-high button and a bottom padding of 20 give a
		// panel height of 500 - 60 - 10 = 430.
		scrollView.setSize(background.getWidth(), background.getHeight() - okButton.getHeight() - getContentPadding().bottom *0.5);
		scrollView.setId(ConsentSectionsWidget.CONTAINER_PARENT);

	}

}
