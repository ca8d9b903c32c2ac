/*
 * Builds the expiry picker dialog from two saved arguments. newInstance stores the year and month
 * in the fragment's Bundle, and onCreateDialog reads them back to open a MonthYearPicker inside an
 * AlertDialog. The OK button passes the wheels' values to the listener given to
 * setOnDateSetListener. The listener is a plain field and is not kept in the arguments, so a
 * fragment that the system recreates has none until it is set again.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The expiry picker as a dialog: it opens at the given year and zero-based month, and OK hands
 * the chosen pair to the OnDateSetListener.
 */
public class MonthYearPickerDialogFragment extends DialogFragment {

    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";

    private MonthYearPicker.OnDateSetListener onDateSetListener;

    /**
     * The values go into the arguments Bundle rather than into fields, so they survive the
     * fragment being recreated; the month is zero-based, e.g. 0 for January.
     */
    public static MonthYearPickerDialogFragment newInstance(int year, int month) {
        MonthYearPickerDialogFragment fragment = new MonthYearPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDateSetListener(MonthYearPicker.OnDateSetListener listener) {
        this.onDateSetListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // MonthYearPicker clamps a year outside this year to twenty years on, so an argument of
        // last year opens at this year.
        final MonthYearPicker picker = new MonthYearPicker(requireContext(),
                requireArguments().getInt(ARG_YEAR), requireArguments().getInt(ARG_MONTH));
        return new AlertDialog.Builder(requireContext())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // With no listener, OK only closes the dialog; Cancel always just closes it.
                    if (onDateSetListener != null) {
                        onDateSetListener.onDateSet(picker.getYear(), picker.getMonth());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
