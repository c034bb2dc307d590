/*
 * Creates a new DatePickerPrompt on each call, passing the stored activity provider along with the
 * given title and subtitle.
 */
package unnamed;

import java.util.Date;

public class DefaultDatePicker implements DatePickerFactory {
	private final ActivityProvider source;

	public DefaultDatePicker(ActivityProvider source) {
		this.source = source;
	}

	@Override
	public ResultTask<Date> createDatePicker(String title, String subTitle) {
		return new DatePickerPrompt(source, title, subTitle);
	}

}
