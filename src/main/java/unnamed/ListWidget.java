package unnamed;

public interface ListWidget extends Widget {
    void setValueMapper(ValueMapper valueMapper);

    /**
     * Connects the list to its controller, registry, data source and view provider.
     */
    void bind(Widget parent, AppMvcController appMvcController, ItemRegistry itemRegistry, DataSource dataSource, ViewProvider viewProvider);
}
