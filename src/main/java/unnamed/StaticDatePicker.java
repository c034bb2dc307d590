/*
 * Forwards date-picker creation to one process-wide factory held in a static field;
 * setPickerInstance must run first, or createDatePicker throws NullPointerException.
 */
package unnamed;

import java.util.Date;

public class StaticDatePicker implements DatePickerFactory {
    private static DatePickerFactory picker;
    public static void setPickerInstance(DatePickerFactory impl) {
    	picker = impl;
    }
	@Override
	public ResultTask<Date> createDatePicker(String title, String subTitle) {
		if (picker == null) {
			throw new NullPointerException(
					"No Picker instance. You must initialize the instance using Picker.setPickerInstance(instance);");
		}
		return picker.createDatePicker(title, subTitle);
	}
}
