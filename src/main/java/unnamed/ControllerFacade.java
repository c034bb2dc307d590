package unnamed;

/**
 * Controller operations exposed to collaborators. Fields are addressed by int index, except
 * options, which use a String key.
 */
public interface ControllerFacade
{
	boolean isReady();

	FlagSource getCache();

	ListController getStore();
	
	ItemEventListener getModel();
	
	ItemPublisher getPresenter();

	int getCount();

	ViewEventListener getSession();

	FieldProvider getRenderer();

	void setEnabled(boolean enabled);

	void setIndex(int pos);

	void refresh();

	ObservableSource getNavigation();

	InputListenerRegistry getHistory();

    RunnableDispatcher getSettings();

    void setItemName(int field, String name);

    void setLabel(int field, String name);

    void removePage(int field);

    void setPageTitle(int field, String title);

    void setPage(int index);

    void putOption(String field, Object value);

    Object getOption(String field);

    void logMessage(int level, String msg, String msg2);

    void setFlagWithLabel(int idx, boolean flag, String value);

    void logMessageWithFlag(int level, String msg, String msg2, boolean flag);
}
