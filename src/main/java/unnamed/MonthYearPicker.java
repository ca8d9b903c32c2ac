package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month wheel and a year wheel side by side, for a card's expiry. Months are zero-based, as in
 * Calendar; the years run from this year to twenty years on.
 */
public class MonthYearPicker extends LinearLayout {

    /** Told the month and year that the user chose. */
    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear);
    }

    static final int YEARS_SHOWN = 20;

    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    public MonthYearPicker(Context context, int year, int month) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols(Locale.getDefault()).getShortMonths(), 12));
        monthPicker.setValue(month);
        yearPicker = new NumberPicker(context);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker.setMinValue(thisYear);
        yearPicker.setMaxValue(thisYear + YEARS_SHOWN);
        // An expiry outside the range (an old card) opens at the nearest year shown.
        yearPicker.setValue(Math.max(thisYear, Math.min(year, thisYear + YEARS_SHOWN)));
        addView(monthPicker);
        addView(yearPicker);
    }

    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /** Turns the wheels to a month and year, as a user would. */
    public void setDate(int year, int month) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
    }
}
