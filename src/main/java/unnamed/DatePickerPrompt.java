/*
 * Shows an Android date picker and reports the choice as this task's outcome. process builds a
 * retained DatePickerDialogFragment, gives it this task as listener along with the button labels,
 * and shows it. The fragment's dialog starts at today, passes a set date to onSuccess as local
 * midnight, and passes a cancel to onFailure.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

class DatePickerPrompt extends ResultTask<Date> {

    public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private String positiveText;
        private String negativeText;
        private Callback<Date> listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on the current date in the default time zone.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            final DatePickerDialog dpd = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Panel, this, year, month, day);
            // Both buttons use the dialog itself as click listener, which DatePickerDialog
            // implements, so a positive click reaches onDateSet below.
            dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, positiveText, dpd);
            dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, negativeText, dpd);

            return dpd;
        }

        /**
         * The retained fragment outlives its view: the old dialog goes without a dismiss message, so
         * the fragment is not removed with it and shows a new dialog on the recreated activity.
         */
        @Override
        public void onDestroyView() {
            if (getDialog() != null) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        public void setListener(Callback<Date> l) {
            listener = l;
        }

        public void setButtonLabels(String positiveButton, String negativeButton) {
            positiveText = positiveButton;
            negativeText = negativeButton;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // With no listener set, a picked date is dropped.
            if (listener != null) {
                Calendar c = Calendar.getInstance();
                // month is zero-based, the same convention Calendar.set takes, so it passes
                // through unchanged. Hour, minute, second and millisecond are zeroed, giving the
                // start of that day in local time.
                c.set(year, month, day, 0, 0, 0);
                c.set(Calendar.MILLISECOND, 0);

                listener.onSuccess(c.getTime());
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (listener != null) {
                // A cancel is reported as a failure with a null first argument and the message
                // aborted.
                listener.onFailure(null, "aborted");
            }
        }
    }

    private final ActivityProvider host;
    private final String positiveText;
    private final String negativeText;

    DatePickerPrompt(ActivityProvider host, String positiveButton, String negativeButton) {
        this.host = host;
        positiveText = positiveButton;
        negativeText = negativeButton;
    }

    @Override
    public void process(Object unused) {
        final DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        // This task is the fragment's Callback, so onDateSet and onCancel call back into it.
        dialogFragment.setListener(this);
        dialogFragment.setButtonLabels(positiveText, negativeText);
        // Kept across recreation (e.g. a configuration change), so the listener and labels stay.
        dialogFragment.setRetainInstance(true);
        dialogFragment.show(host.getActivity().getFragmentManager(), "Date Picker");

    }

}
