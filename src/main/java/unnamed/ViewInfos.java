package unnamed;

/**
 * Holds the info structs describing the components of a view.
 */
public class ViewInfos
{
    /**
     * Helper base class for all view infos. Allows setting generic parameters.
     */
    public static class ComponentInfo
    {
        /**
         * The reference to the native view.
         */
        public Object nativeViewGlue = null;

        /**
         * Whether the component is enabled.
         */
        public boolean enabled = true;

        /**
         * Whether the component is visible.
         */
        public boolean visible = true;

        /**
         * The descriptor (hint) of this info
         */
        public String hint;

        /**
         * Creates a new generic component info with the given hint
         */
         ComponentInfo(String hint)
        {
            // hint may be null; ValueSelectorInfo always passes null.
            this.hint = hint;
        }

        @Override
        public String toString()
        {
            return "ComponentInfo [nativeViewGlue=" + nativeViewGlue + ", hint=" + hint + ", enabled=" + enabled
                    + ", visible=" + visible + "]";
        }
    }

    /**
     * Helper class that allows getting and setting labels.
     */
    public static class LabelInfo extends ComponentInfo
    {
        /**
         * The text of this label
         */
        public String text;

        /**
         * Both text and hint are stored as given, and either may be null.
         */
        LabelInfo(String text, String hint)
        {
            super(hint);
            this.text = text;
        }

        @Override
        public String toString()
        {
            return "LabelInfo [text=" + text + ", nativeViewGlue=" + nativeViewGlue + ", hint=" + hint + ", enabled="
                    + enabled + ", visible=" + visible + "]";
        }
    }

    /**
     * Holds the text of a button.
     */
    public static class ButtonInfo extends LabelInfo
    {
        /**
         * ControlPanelView shows the text, or the hint when the text is null.
         */
        ButtonInfo(String text, String hint)
        {
            super(text, hint);
        }

        @Override
        public String toString()
        {
            return "ButtonInfo [text=" + text + ", nativeViewGlue=" + nativeViewGlue + ", hint=" + hint + ", enabled="
                    + enabled + ", visible=" + visible + "]";
        }
    }
    
    /**
     * Adds nothing to LabelInfo and keeps its toString().
     */
    public static class SimpleLabelInfo extends LabelInfo {
        
        SimpleLabelInfo(String text, String hint) {
            super(text, hint);
        }
    }

    /**
     * Allows getting and setting checkbox checked state and title.
     */
    public static class CheckboxInfo extends LabelInfo
    {
        /**
         * Whether the checkbox is checked.
         */
        public boolean checked;

        /**
         * preselect sets the initial checked state.
         */
        CheckboxInfo(String text, String hint, boolean preselect)
        {
            super(text, hint);
            this.checked = preselect;
        }

        @Override
        public String toString()
        {
            // Unlike the other label infos, this output leaves out the text.
            return "CheckboxInfo [checked=" + checked + ", nativeViewGlue=" + nativeViewGlue + ", hint=" + hint
                    + ", enabled=" + enabled + ", visible=" + visible + "]";
        }
    }

    /**
     * Retrieves and set the text input of an edit text view.
     */
    public static class InputFieldInfo extends LabelInfo
    {
        InputFieldInfo(String nativeGlue)
        {
            // Starts with null text. The argument becomes the hint, not nativeViewGlue.
            super(null, nativeGlue);
        }

        @Override
        public String toString()
        {
            return "InputFieldInfo [text=" + text + ", nativeViewGlue=" + nativeViewGlue + ", hint=" + hint
                    + ", enabled=" + enabled + ", visible=" + visible + "]";
        }
    }

    /**
     * Retrieves and sets the values of a list.
     */
    public static class ListInfo extends ComponentInfo
    {
        /**
         * {@code true} if and only if the user can select multiple items.
         */
        public boolean isMultiselect;

        /**
         * The data provider
         */
        public DataSource valueProvider;

        /**
         * Stays null until it is set from outside.
         */
        public ViewProvider viewProvider;

        /**
         * Creates a new list info with an empty data source.
         * 
         * @param nativeGlue
         * @param multiSelect
         *            if {@code true}, the user can select multiple items.
         */
        ListInfo(String nativeGlue, boolean multiSelect)
        {
            // The argument is stored as the hint, not as nativeViewGlue.
            super(nativeGlue);
            isMultiselect = multiSelect;
            // Starts with an empty data source rather than null, so getValueProvider() returns
            // non-null until the field is replaced.
            valueProvider = new ArrayDataSource<>(new Object[0]);
        }

        @Override
        public String toString()
        {
            return "ListInfo [isMultiselect=" + isMultiselect + ", viewProvider=" + viewProvider + ", valueProvider="
                    + valueProvider + ", nativeViewGlue=" + nativeViewGlue + ", hint=" + hint + ", enabled=" + enabled
                    + ", visible=" + visible + "]";
        }

        /**
         * @return the viewProvider
         */
        public ViewProvider getViewProvider()
        {
            return viewProvider;
        }

        /**
         * Gets the data source for this list.
         * 
         * @return
         */
        public DataSource getValueProvider()
        {
            return valueProvider;
        }
    }

    /**
     * Describes a document view.
     */
    public static class DocumentInfo extends ComponentInfo
    {
        /**
         * @param hint
         */
        DocumentInfo(String hint)
        {
            super(hint);
        }

        @Override
        public String toString()
        {
            return "DocumentInfo [nativeViewGlue=" + nativeViewGlue + ", hint=" + hint + ", enabled=" + enabled
                    + ", visible=" + visible + "]";
        }
    }

    /**
     * Retrieves and sets the value of a value selector.
     */
    public static class ValueSelectorInfo extends ComponentInfo
    {
        /**
         * The min value
         */
        public int minValue;

        /**
         * The max value
         */
        public int maxValue;

        /**
         * The step
         */
        public int step;

        /**
         * The current target value
         */
        public int value;

        /**
         * A {@link ValueChangeListener} that is attached to this instance.
         */
        public ValueChangeListener listener;

        /**
         * There is no hint. minValue, maxValue, step and value all start at 0, and listener starts
         * as null.
         */
        ValueSelectorInfo()
        {
            super(null);
        }

        @Override
        public String toString()
        {
            return "ValueSelectorInfo [min=" + minValue + ", max=" + maxValue + ", step=" + step + ", value=" + value
                    + ", listener=" + listener + ", nativeViewGlue=" + nativeViewGlue + ", hint=" + hint + ", enabled="
                    + enabled + ", visible=" + visible + "]";
        }
    }

}
