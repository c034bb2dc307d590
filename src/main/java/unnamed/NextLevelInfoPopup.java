package unnamed;

import com.ixledor.gta.app.states.StateNextLevelInfo;

/**
 * The next-level info popup: the current level with its XP progress bar, how to level up, and the
 * twist bonus and max bet of the next level (the views StateNextLevelInfo fills).
 */
public class NextLevelInfoPopup extends AbstractPopupScreen {

	NextLevelInfoPopup() {
		super(ViewOptions.builder().withStyle(CellStyles.ColorScheme.GLASS_NO_DIVIDER_BIG).withMode(CellStyles.ColorMode.YELLOW).build());
	}

	@Override
	public void play(ContainerWidget root, ControllerFacade controller, StateBase stateBase, AnimationSink animationSink, WidgetRect expectedSize) {
		WidgetFactory wf = getFactory();
		createTitleLabel(StateNextLevelInfo.LABEL_TITLE, null);

		// Two columns: the current level and its progress on the left, the next level's reward on the right.
		int[][] columns = {
				{StateNextLevelInfo.LABEL_CURRENT_LEVEL, StateNextLevelInfo.LABEL_LEVEL_PROGRESS_INFO, StateNextLevelInfo.LABEL_XP,
						StateNextLevelInfo.LABEL_HOW_TO_LEVEL_UP_INFO, StateNextLevelInfo.LABEL_BOOSTER_PERCENTAGE, StateNextLevelInfo.LABEL_BOOSTER_TIME},
				{StateNextLevelInfo.LABEL_NEXT_LEVEL, StateNextLevelInfo.LABEL_NEXT_LEVEL_REWARD_INFO, StateNextLevelInfo.LABEL_INFO_NEXT_LEVEL_BONUS,
						StateNextLevelInfo.LABEL_NEXT_LEVEL_BONUS, StateNextLevelInfo.LABEL_INFO_NEXT_LEVEL_MAX_BET, StateNextLevelInfo.LABEL_NEXT_MAX_BET}};
		double rowHeight = root.getHeight() * 0.12;
		for (int c = 0; c < columns.length; c++) {
			double x = root.getWidth() * (0.06 + c * 0.47);
			for (int r = 0; r < columns[c].length; r++) {
				TextWidget label = wf.createTextWidget();
				root.addChild(label);
				label.setId(columns[c][r]);
				label.setBounds(new WidgetRect(x, root.getHeight() * 0.2 + r * rowHeight, root.getWidth() * 0.42, rowHeight));
				CellStyles.apply(label, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
			}
		}

		ButtonStyleWidget progress = wf.createProgressBar();
		root.addChild(progress);
		progress.setId(StateNextLevelInfo.VALUESELECTOR_XP_PROGRESS);
		progress.setBounds(new WidgetRect(root.getWidth() * 0.06, root.getHeight() * 0.2 + 6 * rowHeight, root.getWidth() * 0.42, rowHeight * 0.5));
		CellStyles.styleBar(progress, ButtonStyleWidget.ButtonShape.ROUNDED_GLASS_SPARKLES, ButtonStyleWidget.ButtonColor.GREEN);
	}
}
