/*
 * Builds the game search popup. A bold instruction line and a right-aligned result label sit at
 * the top, with a full-width text input below them, then a toggle checkbox, then a game list that
 * fills the remaining height and whose rows are built by TitledListScreen. The result label,
 * input, checkbox and list get ids from StateGameSearch, which is how the search state reaches
 * them. Each element below the labels is positioned from the bottom of the one above, so the
 * creation order matters.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateGameSearch;

public class GameSearchScreen extends AbstractPopupScreen {
    private static final boolean SHOW_BOUNDS = false;

    public GameSearchScreen() {
        super(ViewOptions.builder()
                .colorScheme(CellStyles.ColorScheme.GLASS_DIVIDER_BIG)
                .colorMode(CellStyles.ColorMode.YELLOW)
                .build());
    }

    @Override
    public void play(ContainerWidget container, ControllerFacade facade, StateBase state, AnimationSink animationSink, WidgetRect safeArea) {
        WidgetFactory factory = getFactory();
        createTitleLabel(StateGameSearch.LABEL_TITLE, null);

        // Both top labels share this height, 1.8 times a normal line height.
        double itemSizeWithPadding = CellStyles.lineHeight(CellStyles.FontSize.NORMAL) * 1.8;
        TextWidget textLine = factory.createText();
        container.addChild(textLine);
        CellStyles.apply(textLine, CellStyles.FontWeight.BOLD);

        textLine.setPosition(0, 0);
        // The 0.6 and 0.4 width shares of the two top labels add up to the full container width.
        textLine.setSize(container.getWidth() * 0.6, itemSizeWithPadding);
        textLine.setFontSize(32);
        textLine.setText("Search for either the game ID or title");
        textLine.setMaxLines(1);


        TextWidget resultLabel = factory.createText();
        container.addChild(resultLabel);
        resultLabel.setId(StateGameSearch.GAME_RESULT);
        CellStyles.apply(resultLabel, CellStyles.FontWeight.NORMAL);

        resultLabel.setSize(container.getWidth() * 0.4, itemSizeWithPadding);
        resultLabel.setFontSize(32);
        resultLabel.setAlignment(Alignment.ALIGN_RIGHT);
        resultLabel.setText("Search results: -");
        resultLabel.setMaxLines(1);
        resultLabel.layoutText(container.getWidth(), 0, 18);


        TextFieldWidget inputField = factory.createTextField();
        container.addChild(inputField);
        inputField.setId(StateGameSearch.INPUT_GAME_SEARCH);
        CellStyles.apply(inputField);
        // The input starts at the result label's bottom, so resizing that label shifts the input,
        // checkbox and list together.
        inputField.setPosition(0, resultLabel.getBottom());
        inputField.setWidth(container.getWidth());
        inputField.setPadding(CellStyles.inputPadding());
        inputField.setReturnKey(TextFieldWidget.ReturnKey.DONE);
        inputField.setInputType(TextFieldWidget.InputType.TEXT);

        double itemHeight = CellStyles.baseSize() * 0.07;
        ImageWidget checkBox = getFactory().createCheckBox();
        container.addChild(checkBox);
        checkBox.setId(StateGameSearch.START_GAME_CHECKBOX);
        checkBox.setImages("toggle_bg_off", "toggle_bg_on", 1);
        // One standard spacing gap separates the checkbox from the input, and the same gap is used
        // above the list.
        checkBox.setPosition(0, inputField.getBottom() + CellStyles.spacing());
        checkBox.setSize(container.getWidth(), itemHeight);
        checkBox.setInsets(CellStyles.lineHeight(CellStyles.FontWeight.NORMAL), CellStyles.lineHeight(CellStyles.FontSize.NORMAL));


        ListWidget listWidget = factory.createList(StateGameSearch.LIST_ALL_GAMES, Orientation.VERTICAL, TitledListScreen.class);
        container.addChild(listWidget);
        listWidget.setTop(checkBox.getBottom() + CellStyles.spacing());
        // The height is the container height minus the list's top, so the list ends at the
        // container's bottom; setTop must run first because getTop is read here.
        listWidget.setSize(container.getWidth(), container.getHeight() - listWidget.getTop());
    }
}
