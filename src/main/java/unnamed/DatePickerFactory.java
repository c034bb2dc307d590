/*
 * Creates a task that yields a picked Date, using the given button labels.
 */
package unnamed;

import java.util.Date;

public interface DatePickerFactory {
    public ResultTask<Date> createDatePicker(String positiveButton, String negativeButton);
}
