/*
 * Creates one styled text widget per cell, tagged with a shared id, and shows the bound data's
 * string form.
 */
package unnamed;

public class ItemView extends ItemFactory {
    /**
     * Assigned once when the class loads, so every cell of this type carries the same tag.
     */
    public static final int ITEM_TAG = IdGenerator.nextId();
    protected TextWidget itemView;

    @Override
    public Widget createView(DSize availableSize, int childIndex) {
        itemView = getWidgetFactory().createTextWidget();
        itemView.setBounds(new WidgetRect(0, 0, availableSize.width, CellStyles.getRowHeight() * 0.08));
        itemView.setFont(CellStyles.getFont(CellStyles.FontWeight.NORMAL), CellStyles.getFontSize(CellStyles.FontSize.NORMAL));
        itemView.setTextColor(CellStyles.getTextColor(CellStyles.TextRole.TEXT));
        itemView.setTag(ITEM_TAG);
        return itemView;
    }

    @Override
    public void bindView(Object controller, Object data, int childIndex, int selectionState) {
        // createView must have run first to set itemView; null data shows empty text.
        itemView.setText(data != null ? data.toString() : "");
    }
}
