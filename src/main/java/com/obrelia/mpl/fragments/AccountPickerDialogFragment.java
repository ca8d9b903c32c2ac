/*
 * Shows a wheel picker dialog for choosing one entry among saved cards, PayPal or mixed accounts,
 * loyalty cards, gift cards or pre-auth amounts, chosen by the payment type string given to the
 * constructor. onCreateDialog builds the views and loads the pre-auth amounts from
 * PreferenceStore. setPickerDataAsPerAccountType then fills pickerDataList, stores the entry
 * flagged as default in mCurrentDefault and copies it to mNewDefault. Scrolling updates
 * mNewDefault through onValueChange and mirrors the entry in the header text. On OK, onClick and
 * setBtnFunctionality report the chosen index, together with a card id or an amount, to the
 * listener given through setListener.
 */
package com.obrelia.mpl.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplConfirmPaymentActivity;
import com.obrelia.mpl.activity.MplPumpSelectionActivity;
import com.obrelia.mpl.activity.MplSetPreAuthAmountActivity;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountPickerDialogFragment extends DialogFragment implements View.OnClickListener, NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {

    private NumberPickerView picker;
    private int mPickerOldValue;
    /**
     * Index of the starting entry, taken from the last item flagged as default. It stays 0 when no
     * item is flagged or no list is built, because an int field starts at 0.
     */
    private int mCurrentDefault;
    /**
     * Index last reported by the wheel. It starts equal to mCurrentDefault, and
     * setBtnFunctionality uses it to read the chosen item from the list for the current type.
     */
    private int mNewDefault;
    private Button okBtn, cancelBtn;
    /**
     * Texts shown in the wheel, built by the set...ForPicker method for the payment type.
     */
    private String[] pickerDataList;
    /**
     * Decides which list is shown and how OK is handled. The switch in
     * setPickerDataAsPerAccountType matches it exactly, while onClick and setBtnFunctionality
     * compare it ignoring case.
     */
    private String mPaymentType;
    private List<Cards> mLoyalityCardModelList = new ArrayList<Cards>();
    private List<Cards> mPayPalModelList = new ArrayList<Cards>();
    private List<Cards> mPayCardModelList = new ArrayList<>();
    /**
     * Used only for PREPAID and set only by the two-argument constructor, so it is null in the
     * other pickers.
     */
    private List<Cards> mGiftCardModelList;
    private Context mContext = getActivity();
    private IDefaultPaymentListener mListener;
    private TextView mDialogTitle;
    /**
     * When true, OK reports the choice even if the starting entry is picked again.
     */
    private boolean mFromSetPreAuthScreen;
    /**
     * Pre-auth amount texts parsed from the JSON stored under PRE_AUTH_ARRAY. The field stays null
     * when nothing is stored.
     */
    private String[] mPreAuthTypeArray;
    /**
     * Current pre-auth amount. After its currency code is removed, it is matched against the array
     * to choose the starting entry.
     */
    private String mDefaultPreAuthAmount;
    private Bundle mBundle;
    /**
     * Simple class name of the opening screen, read from the source_screen argument. It decides
     * which analytics event a PREAUTH choice sends.
     */
    private String parentName;
    /**
     * Line above the wheel that repeats the entry currently picked.
     */
    private TextView headerSelectedTextView;

    /**
     * Used when the system recreates the dialog. The lists and the listener are not kept, so the
     * recreated picker closes itself in onCreate.
     */
    public AccountPickerDialogFragment() {
    }

    /**
     * Builds the PREPAID picker from the gift card list.
     */
    public AccountPickerDialogFragment(String paymentType, List<Cards> giftCardModelList) {
        this.mPaymentType = paymentType;
        this.mGiftCardModelList = giftCardModelList;
    }

    /**
     * Keeps the card list, the PayPal (or mixed) list and the loyalty list, for the CREDIT, PAYPAL,
     * MULTIPLE_TYPE_CARD and LOYALTY pickers.
     */
    public AccountPickerDialogFragment(String paymentType, List<Cards> cardModelList, List<Cards> payPalModelList, List<Cards> loyalityCardModelList) {
        this.mPaymentType = paymentType;
        this.mPayCardModelList = cardModelList;
        this.mPayPalModelList = payPalModelList;
        this.mLoyalityCardModelList = loyalityCardModelList;
    }

    /**
     * Builds the PREAUTH picker. preAuthAmount picks the starting entry, and fromSetPreAuthScreen
     * makes OK report even an unchanged choice.
     */
    public AccountPickerDialogFragment(String paymentType, String preAuthAmount, boolean fromSetPreAuthScreen) {
        this.mPaymentType = paymentType;
        this.mDefaultPreAuthAmount = preAuthAmount;
        this.mFromSetPreAuthScreen = fromSetPreAuthScreen;

    }

    /**
     * A null bundle or a missing key leaves parentName null, and then no analytics event is sent.
     */
    private void getDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("source_screen")) {
                parentName = bundle.getString("source_screen");
            }
        }
    }

    /**
     * An empty or missing stored value leaves mPreAuthTypeArray as it was.
     */
    private void getPreAuthArrayData() {
        if (!TextUtils.isEmpty(PreferenceStore.getInstance(mContext).getString("PRE_AUTH_ARRAY"))) {
            mPreAuthTypeArray = JsonUtils.fromJson(PreferenceStore.getInstance(mContext).getString("PRE_AUTH_ARRAY"), String[].class);
        }
    }

    /**
     * Removes the currency code, the euro symbol and all whitespace, but only when the currency
     * code is present. A string without it is returned as is, and null gives null. For example,
     * the currency code followed by a space and 20 becomes 20.
     */
    private String removeCurrencyCode(String data) {
        String preAuthAmount;
        if (data != null) {
            if (data.contains(Sydalio.getStringNoDefaultValue(this, R.string.currency_code))) {
                preAuthAmount = data
                        .replace(Sydalio.getStringNoDefaultValue(this, R.string.currency_code), Sydalio.getStringNoDefaultValue(this, R.string.empty_string))
                        .replace(Sydalio.getStringNoDefaultValue(this, R.string.euro_symbol), Sydalio.getStringNoDefaultValue(this, R.string.empty_string)).replaceAll("\\s+", "");
            } else {
                preAuthAmount = data;
            }
        } else {
            preAuthAmount = null;
        }

        return preAuthAmount;
    }

    /**
     * Closes the dialog, then reports to mListener. onClick reaches the first branch (starting
     * entry picked again, not from the set-pre-auth screen) only for PREPAID. Every other path
     * checks, in order, LOYALTY, PREAUTH, PREPAID, G_PAY and S_PAY, and otherwise reads
     * mPayPalModelList. mListener must have been set.
     */
    private void setBtnFunctionality() {
        dismiss();
        if ((mCurrentDefault == mNewDefault) && !mFromSetPreAuthScreen) {
            if (mPaymentType.equalsIgnoreCase("PREPAID")) {
                String cardId = mGiftCardModelList.get(mNewDefault).getCardId();
                FirstFuelApplication.getInstance().setGiftCardAlias(mGiftCardModelList.get(mNewDefault).getCardAlias());
                mListener.onDefaultMethodChange(mNewDefault, cardId, "PREPAID");
            }
            dismiss();
        } else {
            // The list checks come first, so a LOYALTY type whose list is empty or null falls
            // through to the branches below.
            if (mLoyalityCardModelList != null && !mLoyalityCardModelList.isEmpty() && mPaymentType.equalsIgnoreCase("LOYALTY")) {
                String cardId = mLoyalityCardModelList.get(mNewDefault).getCardId();
                mListener.onDefaultMethodChange(mNewDefault, cardId, "LOYALTY");
            } else if (mPreAuthTypeArray != null && mPreAuthTypeArray.length > 0 && mPaymentType.equalsIgnoreCase("PREAUTH")) {
                // The value reported is the amount text as it is displayed, not a card id.
                String changedPreAuthLimit = mPreAuthTypeArray[mNewDefault];
                mListener.onDefaultMethodChange(mNewDefault, changedPreAuthLimit, "PREAUTH");

                // Sends at most one analytics event per matching screen name. Any other screen
                // name sends nothing.
                new AnalyticsTracker().init(getActivity());
                if (!TextUtils.isEmpty(parentName)) {
                    if (parentName.equalsIgnoreCase(MplSetPreAuthAmountActivity.class.getSimpleName())) {
                        new AnalyticsTracker().trackPreAuthSelected(mPreAuthTypeArray[mNewDefault], true, true);
                    }
                    if (parentName.equalsIgnoreCase(MplPumpSelectionActivity.class.getSimpleName()) || parentName.equalsIgnoreCase(MplConfirmPaymentActivity.class.getSimpleName())) {
                        new AnalyticsTracker().trackPaymentSelected(mPreAuthTypeArray[mNewDefault], true);
                    }
                    if (parentName.equalsIgnoreCase(MplAccountFragment.class.getSimpleName())) {
                        new AnalyticsTracker().trackAccountSelected(mPreAuthTypeArray[mNewDefault], true);
                    }
                }
            } else if (mGiftCardModelList != null && !mGiftCardModelList.isEmpty() && mPaymentType.equalsIgnoreCase("PREPAID")) {
                String cardId = mGiftCardModelList.get(mNewDefault).getCardId();
                FirstFuelApplication.getInstance().setGiftCardAlias(mGiftCardModelList.get(mNewDefault).getCardAlias());
                mListener.onDefaultMethodChange(mNewDefault, cardId, "PREPAID");
            } else if (mPaymentType.equalsIgnoreCase("G_PAY")) {
                mListener.onDefaultMethodChange(mNewDefault, null, "G_PAY");
            } else if (mPaymentType.equalsIgnoreCase("S_PAY")) {
                mListener.onDefaultMethodChange(mNewDefault, null, "S_PAY");
            } else {
                // The remaining types read the chosen item from mPayPalModelList. The item's own
                // account type decides the reported type, and anything other than G_PAY or S_PAY
                // is reported as PAYPAL.
                Cards paymentCardModel = mPayPalModelList.get(mNewDefault);
                String cardId = mPayPalModelList.get(mNewDefault).getCardId();
                if (paymentCardModel.getAccountType().equalsIgnoreCase("G_PAY")) {
                    mListener.onDefaultMethodChange(mNewDefault, cardId, "G_PAY");
                } else if (paymentCardModel.getAccountType().equalsIgnoreCase("S_PAY")) {
                    mListener.onDefaultMethodChange(mNewDefault, cardId, "S_PAY");
                } else {
                    String paypalCardId = mPayPalModelList.get(mNewDefault).getCardId();
                    mListener.onDefaultMethodChange(mNewDefault, paypalCardId, "PAYPAL");
                }
            }

        }
    }


    /**
     * Labels each card as the alias label, the alias, two spaces and the card type. When several
     * cards are flagged as default, the last one wins. With a null or empty card list,
     * pickerDataList is left as it was.
     */
    private void setCardDetailsForPicker(List<String> list) {
        int i;
        if (mPayCardModelList != null && mPayCardModelList.size() > 0) {
            for (i = 0; i < mPayCardModelList.size(); i++) {
                list.add(Sydalio.getStringNoDefaultValue(this, R.string.card_alias) + mPayCardModelList.get(i).getCardAlias() + "  " + mPayCardModelList.get(i).getCardType());
            }
            pickerDataList = new String[list.size()];
            list.toArray(pickerDataList);
            for (i = 0; i < mPayCardModelList.size(); i++) {
                //default value
                if (mPayCardModelList.get(i).isDefault()) {
                    mCurrentDefault = i;
                }
            }
        }

        if (null != pickerDataList && 0 != pickerDataList.length) {
            // On a tablet in landscape the header text is not written.
            if (!UiUtils.isTablet() || !UiUtils.isLandscape()) {
                Sydalio.setText(headerSelectedTextView, pickerDataList[mCurrentDefault]);
            }
        }
        Sydalio.setText(mDialogTitle, Sydalio.getStringNoDefaultValue(this, R.string.acc_default_method_prompt_title));
        picker.setDisplayedValuesAndPickedIndex(pickerDataList, mCurrentDefault, true);
    }

    /**
     * Lists only items whose account type is PREPAID. The default index is still counted over the
     * whole gift card list.
     */
    private void setGiftCardDataForPicker(List<String> list) {
        int i;
        for (i = 0; i < mGiftCardModelList.size(); i++) {
            if (!TextUtils.isEmpty(mGiftCardModelList.get(i).getAccountType()) && mGiftCardModelList.get(i).getAccountType().equalsIgnoreCase("PREPAID")) {
                list.add(Sydalio.getStringNoDefaultValue(this, R.string.card_alias) + mGiftCardModelList.get(i).getCardAlias());
            }
        }
        pickerDataList = new String[list.size()];
        list.toArray(pickerDataList);
        for (i = 0; i < mGiftCardModelList.size(); i++) {
            //default value
            if (mGiftCardModelList.get(i).isDefault()) {
                mCurrentDefault = i;
            }
        }
        Sydalio.setText(mDialogTitle, Sydalio.getStringNoDefaultValue(this, R.string.gift_card_picker_title));
        // The wheel is not updated when no PREPAID item was found.
        if (null != pickerDataList && 0 != pickerDataList.length) {
            picker.setDisplayedValuesAndPickedIndex(pickerDataList, mCurrentDefault, true);
        }
    }

    /**
     * Labels each loyalty card with the alias label and the alias. The last card flagged as
     * default becomes the starting entry.
     */
    private void setLoyaltyDataForPicker(NumberPickerView picker, List<String> list) {
        int i;
        for (i = 0; i < mLoyalityCardModelList.size(); i++) {
            list.add(Sydalio.getStringNoDefaultValue(this, R.string.card_alias) + mLoyalityCardModelList.get(i).getCardAlias());
        }
        pickerDataList = new String[list.size()];
        list.toArray(pickerDataList);

        for (i = 0; i < mLoyalityCardModelList.size(); i++) {
            //default value
            if (mLoyalityCardModelList.get(i).isDefault()) {
                mCurrentDefault = i;
            }
        }
        if (!UiUtils.isTablet() || !UiUtils.isLandscape()) {
            Sydalio.setText(headerSelectedTextView, pickerDataList[mCurrentDefault]);
        }
        Sydalio.setText(mDialogTitle, Sydalio.getStringNoDefaultValue(this, R.string.account_club_card_dialog_title));
        picker.setDisplayedValuesAndPickedIndex(pickerDataList, mCurrentDefault, true);
    }

    /**
     * Labels items by account type. CREDIT shows the alias and card type, and PREPAID shows the
     * alias and the gift card text. Any other item shows its nickname, or the PayPal text when it
     * has none. Example: a CREDIT card, a gift card and an account with no nickname give three
     * labels. If only the third is flagged as default, the wheel starts at index 2.
     */
    private void setPayPalDataForPicker(List<String> list) {
        int i;
        for (i = 0; i < mPayPalModelList.size(); i++) {
            if (!TextUtils.isEmpty(mPayPalModelList.get(i).getAccountType()) && mPayPalModelList.get(i).getAccountType().equalsIgnoreCase("CREDIT")) {
                list.add(Sydalio.getStringNoDefaultValue(this, R.string.card_alias) + mPayPalModelList.get(i).getCardAlias() + "  " + mPayPalModelList.get(i).getCardType());
            } else if (!TextUtils.isEmpty(mPayPalModelList.get(i).getAccountType()) && mPayPalModelList.get(i).getAccountType().equalsIgnoreCase("PREPAID")) {
                list.add(Sydalio.getStringNoDefaultValue(this, R.string.card_alias) + mPayPalModelList.get(i).getCardAlias() + "  " + Sydalio.getStringNoDefaultValue(this, R.string.gift_card));
            } else if (!TextUtils.isEmpty(mPayPalModelList.get(i).getNickName())) {
                list.add(mPayPalModelList.get(i).getNickName());
            } else {
                list.add(Sydalio.getStringNoDefaultValue(this, R.string.paypal));
            }
        }
        pickerDataList = new String[list.size()];
        list.toArray(pickerDataList);
        for (i = 0; i < mPayPalModelList.size(); i++) {
            //default value
            if (mPayPalModelList.get(i).isDefault()) {
                mCurrentDefault = i;
            }
        }
        Sydalio.setText(mDialogTitle, Sydalio.getStringNoDefaultValue(this, R.string.acc_default_method_prompt_title));
        if (null != pickerDataList && 0 != pickerDataList.length) {
            if (!UiUtils.isTablet() || !UiUtils.isLandscape()) {
                Sydalio.setText(headerSelectedTextView, pickerDataList[mCurrentDefault]);
            }
            picker.setDisplayedValuesAndPickedIndex(pickerDataList, mCurrentDefault, true);
        }

    }

    /**
     * The parameters hide the fields of the same names. G_PAY, S_PAY and unknown types build no
     * list. Copying mCurrentDefault into mNewDefault at the end means an untouched wheel counts as
     * picking the starting entry again.
     */
    private void setPickerDataAsPerAccountType(String mPaymentType, NumberPickerView mPicker) {
        ArrayList<String> pickerDataArrayList = new ArrayList<>();
        if (mPaymentType != null) {
            switch (mPaymentType) {
                case "MULTIPLE_TYPE_CARD":
                case "PAYPAL":
                    setPayPalDataForPicker(pickerDataArrayList);
                    break;
                case "CREDIT":
                    setCardDetailsForPicker(pickerDataArrayList);
                    break;
                case "LOYALTY":
                    setLoyaltyDataForPicker(mPicker, pickerDataArrayList);
                    break;
                case "PREPAID":
                    setGiftCardDataForPicker(pickerDataArrayList);
                    break;
                case "PREAUTH":
                    setPreAuthDataForPicker(pickerDataArrayList);
                    break;
            }
        }
        mNewDefault = mCurrentDefault;
    }

    /**
     * Each amount is stripped of its currency code and compared with the stripped default amount,
     * and the last match becomes mCurrentDefault. Every entry is listed as stored, currency text
     * included. With an empty array, reading the header entry throws, and the exception is printed
     * here.
     */
    private void setPreAuthDataForPicker(List<String> list) {
        try {
            int i;
            if (mPreAuthTypeArray != null && mPreAuthTypeArray.length > 0) {

                String defaultAmount = removeCurrencyCode(mDefaultPreAuthAmount);
                for (i = 0; i < mPreAuthTypeArray.length; i++) {
                    if (!TextUtils.isEmpty(mPreAuthTypeArray[i])) {
                        // Entries of one character or fewer are listed but are never matched as
                        // the default.
                        if (mPreAuthTypeArray[i].length() > 1) {
                            String amount = removeCurrencyCode(mPreAuthTypeArray[i]);
                            if (defaultAmount != null && amount != null) {
                                if (amount.equals(defaultAmount)) {
                                    mCurrentDefault = i;
                                }
                            }
                        }
                    }
                    list.add(mPreAuthTypeArray[i]);
                }
            }
            pickerDataList = new String[list.size()];
            list.toArray(pickerDataList);
            if (!UiUtils.isTablet() || !UiUtils.isLandscape()) {
                Sydalio.setText(headerSelectedTextView, pickerDataList[mCurrentDefault]);
            }
            Sydalio.setText(mDialogTitle, Sydalio.getStringNoDefaultValue(this, R.string.maedit_nick_namex_amt_picker_title));
            picker.setDisplayedValuesAndPickedIndex(pickerDataList, mCurrentDefault, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For the listed types, picking the starting entry again closes the dialog with no callback,
     * unless it was opened from the set-pre-auth screen. PREPAID always goes through
     * setBtnFunctionality. Any other type leaves the dialog open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.defaultpicket_ok_btn:
                boolean setData;
                if (mPaymentType.equalsIgnoreCase("PAYPAL") || mPaymentType.equalsIgnoreCase("CREDIT")
                        || mPaymentType.equalsIgnoreCase("LOYALTY") || mPaymentType.equalsIgnoreCase("PREAUTH") ||
                        mPaymentType.equalsIgnoreCase("MULTIPLE_TYPE_CARD")
                        || mPaymentType.equalsIgnoreCase("G_PAY") || mPaymentType.equalsIgnoreCase("S_PAY")) {
                    // Example: with the default at index 1, leaving the wheel at 1 gives false,
                    // and moving it to 2 gives true.
                    if ((mCurrentDefault == mNewDefault) && !mFromSetPreAuthScreen) {
                        setData = false;
                    } else {
                        setData = true;
                    }
                    if (setData) {
                        setBtnFunctionality();
                    } else {
                        // The default value was picked again, so just close the picker.
                        dismiss();
                        return;
                    }
                } else if (mPaymentType.equalsIgnoreCase("PREPAID")) {
                    setBtnFunctionality();
                }
                break;

            case R.id.defaultpicket_cancel_btn:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the presence of a saved state is checked; its contents are not read.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    /**
     * The order matters. The pre-auth array and every view must exist before
     * setPickerDataAsPerAccountType runs, because the fill methods write to the header, the title
     * and the wheel. The arguments are read last, since parentName is used only when OK is tapped.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_account_default_picker);
        dialog.setCanceledOnTouchOutside(false);
        getPreAuthArrayData();

        headerSelectedTextView = (TextView) dialog.findViewById(R.id.picker_value);
        // The header line is made visible only in portrait, on phones that are not small screens.
        // Elsewhere its visibility stays as the layout sets it, but it is still written to.
        if (!UiUtils.isLandscape()) {
            if(!UiUtils.isTablet() && !UiUtils.isSmallScreen()){
                headerSelectedTextView.setVisibility(View.VISIBLE);
            }
        }
        mDialogTitle = (TextView) dialog.findViewById(R.id.header_txt);
        okBtn = (Button) dialog.findViewById(R.id.defaultpicket_ok_btn);
        cancelBtn = (Button) dialog.findViewById(R.id.defaultpicket_cancel_btn);
        picker = (NumberPickerView) dialog.findViewById(R.id.picker);
        picker.setOnScrollListener(this);
        picker.setOnValueChangedListener(this);

        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Keeps the wheel from wrapping from the last entry back to the first.
        picker.setWrapSelectorWheel(false);
        setPickerDataAsPerAccountType(mPaymentType, picker);
        mBundle = getArguments();
        getDataFromBundle(mBundle);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Centres the dialog window each time the fragment resumes.
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    // Called when the scroll state of the number picker changes.
    @Override
    public void onScrollStateChange(NumberPickerView picker, int scrollState) {
        // Checks if the state is idle (not scrolling)
        if (scrollState == 0 && picker != null) {
            // When the picker rests on the first entry, report it as the picked value.
            if (picker.getValue() == 0) {
                // This sets mNewDefault to 0 and refreshes the header. Passing mNewDefault as the
                // old value records the previous pick in mPickerOldValue.
                onValueChange(picker, mNewDefault, picker.getValue());
            }
        }
    }
    // Called when the picked value of the number picker changes.
    @Override
    public void onValueChange(final NumberPickerView picker, final int oldVal, final int newVal) {
        // This index is what OK later compares with mCurrentDefault.
        mNewDefault = newVal;
        mPickerOldValue = oldVal;
        final String[] content = picker.getDisplayedValues();
        if (null != content) {
            // The header update is posted to the view's queue. When it runs, it reads
            // picker.getValue() rather than newVal.
            headerSelectedTextView.post(new Runnable() {
                @Override
                public void run() {
                    if (!UiUtils.isTablet() || !UiUtils.isLandscape()) {
                        Sydalio.setText(headerSelectedTextView, content[picker.getValue()]);
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Resizes the dialog window when the keyboard is shown.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Receives the chosen position, a card id, pre-auth amount text or null, and the payment type
     * string.
     */
    public interface IDefaultPaymentListener {
        void onDefaultMethodChange(int position, String cardId, String paymentType);
    }

    /**
     * The listener is a plain field and is not kept when the fragment is recreated.
     */
    public void setListener(IDefaultPaymentListener listener) {
        mListener = listener;
    }

}
