/*
 * List row for game entries that shows a game's default value and id in one text widget.
 * createView builds a fixed-height container and keeps the label in a field that bindView writes
 * to. createView must therefore run before bindView, and onDetach clears the field. Rows whose
 * data is not a GameInfo keep their previous text.
 */
package unnamed;

public class TitledListScreen extends ItemBase {
    private static final boolean SHOW_BOUNDS = false;

    private TextTags titleLabel;

    @Override
    public Widget createView(DSize cellSize, int viewType) {
        WidgetFactory factory = getFactory();
        double height = CellStyles.dimension(12);
        ContainerWidget container = factory.createContainer(cellSize.width, height);
        titleLabel = factory.createTextTags();
        container.addChild(titleLabel);
        CellStyles.apply(titleLabel, CellStyles.FontSize.NORMAL);
        titleLabel.setSize(cellSize.width, height);

        return container;
    }

    @Override
    public void bindView(Object frame, Object data, int index, int viewType) {
        if (data instanceof GameInfo){
            GameInfo item = (GameInfo) data;
            // The default value and id are joined by one space.
            titleLabel.setText(item.getDefaultValue() + " " + item.getId());
        }
    }

    @Override
    public void onDetach() {
        titleLabel = null;
        super.onDetach();
    }
}
