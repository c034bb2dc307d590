/*
 * Builds the ItemView text cell, then resizes it to 12% of the screen width and the full available
 * height.
 */
package unnamed;

public class ItemCell extends ItemView {
    @Override
    public Widget createView(DSize availableSize, int position) {
        super.createView(availableSize, position);
        itemView.setBounds(new WidgetRect(0, 0, getWidgetFactory().getScreenWidth() * 0.12, availableSize.height));
        return itemView;
    }
}
