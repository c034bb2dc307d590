/*
 * Mutable holder for a message box's title, message, style and flags, with its buttons kept as
 * parallel label and value lists.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The data for a message box.
 *
 */
public class MessageBoxData {
    public String title;
    public String message;
    public int style;
    public boolean shown;
    public boolean cancelable;
    public ArrayList<String> buttonLabels = new ArrayList();
    public ArrayList<Integer> buttonValues = new ArrayList();
}
