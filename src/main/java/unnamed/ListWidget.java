package unnamed;

public interface ListWidget extends Widget {
    void setViewTypeProvider(ValueMapper valueMapper);

    default void setValueMapper(ValueMapper valueMapper) { setViewTypeProvider(valueMapper); }

    default void setMapper(ValueMapper valueMapper) { setViewTypeProvider(valueMapper); }

    /** Rounds the list's corners (its background and content are clipped to the rounded outline); 0: square. */
    default void setCornerRadius(final int radius) {
        android.view.View view = (android.view.View) getView();
        view.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(android.view.View v, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(radius > 0);
    }

    /** Whether the list's items are clipped to its bounds. */
    default void setClipping(boolean clip) {
        if (getView() instanceof android.view.ViewGroup) ((android.view.ViewGroup) getView()).setClipChildren(clip);
    }

    /**
     * Connects the list to its controller, registry, data source and view provider.
     */
    void bind(Widget parent, AppMvcController appMvcController, ItemRegistry itemRegistry, DataSource dataSource, ViewProvider viewProvider);
}
