package unnamed;

public interface ListWidget extends Widget {
    void setViewTypeProvider(ValueMapper valueMapper);

    default void setValueMapper(ValueMapper valueMapper) { setViewTypeProvider(valueMapper); }

    default void setMapper(ValueMapper valueMapper) { setViewTypeProvider(valueMapper); }

    /**
     * Connects the list to its controller, registry, data source and view provider.
     */
    void bind(Widget parent, AppMvcController appMvcController, ItemRegistry itemRegistry, DataSource dataSource, ViewProvider viewProvider);
}
