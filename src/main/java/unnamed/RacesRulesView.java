/*
 * Fills the races-rules popup: it draws the background for the race type from "property_racetype"
 * and sets the title. It then adds a full-size empty box whose id comes from
 * "property_content_viewid".
 */
package unnamed;

import com.ixledor.gta.app.states.StateRacesRules;

/**
 * Shown when user opens races rules
 */
public class RacesRulesView extends AbstractPopupScreen {
	@Override
	public void play(ContainerWidget content, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
		WidgetFactory factory = getFactory();

		Race.RaceType racetype = (Race.RaceType) controller.getOption("property_racetype");
		RaceUtils.layoutRaceBackground(factory, content, racetype);
		createTitleLabel(StateRacesRules.LABEL_TITLE, null);

		// Content container
		ContainerWidget container = factory.createBox(content.getWidth(), content.getHeight());
		content.addChild(container);
		// The cast requires "property_content_viewid" to hold an Integer; a null value fails on
		// unboxing.
		container.setId((Integer) controller.getOption("property_content_viewid"));
	}

	@Override
	protected LayoutMetrics getContentPadding() {
		// Keep only the bottom padding of the default
		LayoutMetrics superMetrics = super.getContentPadding();
		return new LayoutMetrics(0, 0, 0, superMetrics.bottom);
	}
}
