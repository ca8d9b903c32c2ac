/*
 * Opens a month/year picker for a card expiry date and passes the chosen month and year back to
 * the host activity. onAttach decides whether the host is the add-card or the edit-card screen.
 * onViewCreated then registers this fragment as that host's date callback. The host calls
 * onDialogCall to open the picker, and onDateSet sends the result to onDataSelect or setExpiry.
 */
package com.obrelia.mpl.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplEditPaymentCardActivity;
import com.obrelia.mpl.listeners.DateDialogCallback;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;

import java.util.Calendar;
import java.util.Locale;

import unnamed.MonthYearPicker;
import unnamed.MonthYearPickerDialogFragment;

public class DatePickerDialogFragment extends Fragment implements DateDialogCallback, MonthYearPicker.OnDateSetListener {
    private MplAddPaymentCardActivity mplAddPaymentCardActivity;
    private MplEditPaymentCardActivity mplEditPaymentCardActivity;
    /**
     * Chooses the host for every later call and is set in onAttach.
     */
    private boolean mplAddPaymentCardActivityContext = false;
    private Context context;

    /**
     * Shows the month/year picker dialog, starting at the current month when no year is given.
     */
    private void displaySimpleDatePickerDialogFragment(int year, int month) {

        final Calendar cal = Calendar.getInstance(Locale.getDefault());
        final MonthYearPickerDialogFragment modalPicker;
        // A year of 0 means no date has been chosen yet, so the picker opens at the current year
        // and month, where Calendar.MONTH counts from 0 for January. A non-zero year opens the
        // picker at the given year and month.
        if (year == 0) {
            modalPicker = MonthYearPickerDialogFragment.newInstance(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        } else {
            modalPicker = MonthYearPickerDialogFragment.newInstance(year, month);
        }
        modalPicker.setOnDateSetListener(this);
        // Shown through the child fragment manager, so the picker dialog belongs to this fragment.
        modalPicker.show(getChildFragmentManager(), null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof MplAddPaymentCardActivity) {
            mplAddPaymentCardActivity = (MplAddPaymentCardActivity) context;
            mplAddPaymentCardActivityContext = true;
        } else {
            // Any host that is not the add screen is cast to the edit screen, so an unrelated
            // activity throws ClassCastException here.
            mplEditPaymentCardActivity = (MplEditPaymentCardActivity) context;
            mplAddPaymentCardActivityContext = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The add and edit screens use different layouts.
        if (mplAddPaymentCardActivityContext) {
            return inflater.inflate(R.layout.fragment_main, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_editpicker, container, false);
        }
    }


    /* *
     * MonthYearPicker.OnDateSetListener callback.
     *
     * @param year
     *            the year
     * @param monthOfYear
     *            the month of year
     */
    @Override
    public void onDateSet(int year, int monthOfYear) {
        // Sends the chosen year and month to whichever host onAttach recorded.
        if (mplAddPaymentCardActivityContext) {
            mplAddPaymentCardActivity.onDataSelect(year, monthOfYear);
        } else {
            mplEditPaymentCardActivity.setExpiry(year, monthOfYear);
        }
    }

    @Override
    public void onDialogCall(int year, int month) {
        displaySimpleDatePickerDialogFragment(year, month);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens here, so the host can call onDialogCall only after this fragment's
        // view exists.
        if (mplAddPaymentCardActivityContext) {
            mplAddPaymentCardActivity.setOnDialogCallListener(this);
        } else {
            mplEditPaymentCardActivity.setDateDialogCallback(this);
        }
    }


}
