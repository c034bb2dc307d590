/*
 * Declares a controller's operations: a readiness check, a count and an index, enable and refresh
 * calls, per-field text, page and flag setters keyed by int, a string-keyed option map, a log
 * call, and getters for its collaborators. Every default method only forwards to an abstract one
 * under another name, so an implementer supplies just the abstract set. getProperty reads through
 * getOption, and setProperty writes through putOption. Because of this, an option stored by either
 * naming is visible through both.
 */
package unnamed;

public interface ControllerFacade
{
	boolean isReady();

	default Object getProperty(String field) { return getOption(field); }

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

    /**
     * Callers' names for the registrations above: setText/addLabel is setPageTitle, setRichText/addIcon
     * setItemName, setButton/addButton logMessage, showSelector/addValueSelector removePage (a value
     * selector), setProperty putOption; getSelector is the value selector part, getSession.
     */
    default void setText(int field, String text) { setPageTitle(field, text); }

    default void setRichText(int field, String text) { setItemName(field, text); }

    /**
     * The field index is passed into logMessage's level parameter, and the text and hint become
     * its two messages; addButton does the same.
     */
    default void setButton(int field, String text, String hint) { logMessage(field, text, hint); }

    default void addButton(int field, String text, String hint) { logMessage(field, text, hint); }

    default void addLabel(int field, String text) { setPageTitle(field, text); }

    default void addIcon(int field, String text) { setItemName(field, text); }

    default void addValueSelector(int field) { removePage(field); }

    default void showSelector(int field) { removePage(field); }

    default void setProperty(String name, Object value) { putOption(name, value); }

    default ViewEventListener getSelector() { return getSession(); }

    /**
     * Forwards to getNavigation, so both names return the same ObservableSource.
     */
    default ObservableSource getEventDispatcher() { return getNavigation(); }

    /**
     * Forwards to setFlagWithLabel, passing the field as its index and the label as its value.
     */
    default void addList(int field, boolean flag, String label) { setFlagWithLabel(field, flag, label); }
}
