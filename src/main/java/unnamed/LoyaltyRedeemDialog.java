/*
 * Reads redeem offers from a JSON argument and shows them as radio buttons followed by a no-reward
 * choice. It picks a preselection from the earlier choice or a default. On continue it maps the
 * checked id back to an offer, stores that offer or null on the application, then either calls the
 * listener or starts the confirm page, and dismisses in both cases.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplConfirmPaymentActivity;
import com.obrelia.mpl.model.offers.RedeemOffer;
import com.obrelia.mpl.model.offers.ResponseData;
import com.obrelia.mpl.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user spend loyalty points on the fuelling: one choice per redeem offer that the backend
 * returned for the purchase ("redeem_offer_response"), or no reward. The choice becomes the
 * application's selected redeem. Opened from the pump screen it then opens the confirm page with
 * the pump, location, amount and offers; in edit mode ("redeem_edit_mode", from the confirm page)
 * it tells its listener to refresh instead.
 */
public class LoyaltyRedeemDialog extends DialogFragment {

    /** Told when the selected redeem changed in edit mode. */
    public interface LoyaltyRedeemListener {
        /**
         * Called only in edit mode, after the selection has been stored and before the dialog
         * dismisses.
         */
        void refreshView();
    }

    /**
     * Kept only in this field. When it is null, edit mode still stores the selection and
     * dismisses, but nothing refreshes.
     */
    private LoyaltyRedeemListener listener;
    /**
     * The position of each offer equals the id of its radio button. The list is cleared on each
     * onCreateView, so a rebuilt view does not repeat offers.
     */
    private final List<RedeemOffer> offers = new ArrayList<>();

    public static LoyaltyRedeemDialog newInstance(Bundle args) {
        LoyaltyRedeemDialog dialog = new LoyaltyRedeemDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(LoyaltyRedeemListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loyalty_redeem_dialog, container, false);
        final Bundle args = requireArguments();
        // If the JSON yields no response or no offer list, the list stays empty and only the
        // no-reward choice appears, with id 0.
        ResponseData response = JsonUtils.fromJson(args.getString("redeem_offer_response"), ResponseData.class);
        offers.clear();
        if (response != null && response.getRedeemOffers() != null) {
            offers.addAll(response.getRedeemOffers());
        }
        // In edit mode the offer chosen before stays chosen; else the first offer is proposed.
        RedeemOffer current = args.getBoolean("redeem_edit_mode")
                ? (RedeemOffer) args.getSerializable("SELECTED_REDEEM") : null;

        final RadioGroup group = view.findViewById(R.id.redeem_offers_group);
        for (int i = 0; i < offers.size(); i++) {
            RedeemOffer offer = offers.get(i);
            RadioButton option = new RadioButton(requireContext());
            // With three offers the ids are 0, 1 and 2, and no reward gets 3. The click handler
            // depends on this to index offers.
            option.setId(i);
            // The pattern receives the amount, the currency code text and the points rounded to
            // the nearest whole number.
            Sydalio.setText(option, String.format(Sydalio.getStringNoDefaultValue(requireContext(), R.string.redeem_offer_option),
                    offer.getAmount(), Sydalio.getStringNoDefaultValue(requireContext(), R.string.currency_code), Math.round(offer.getPoints())));
            group.addView(option);
            // Offers are matched by value, because the earlier choice and these offers come from
            // separate deserialisations.
            if (current != null && sameOffer(current, offer)) {
                group.check(i);
            }
        }
        RadioButton none = new RadioButton(requireContext());
        none.setId(offers.size());
        Sydalio.setText(none, Sydalio.getStringNoDefaultValue(requireContext(), R.string.redeem_no_reward));
        group.addView(none);
        // If no offer matched: edit mode with no earlier choice checks no reward, and every other
        // case checks id 0. That is the first offer, or no reward when the list is empty. An
        // earlier choice that matches nothing therefore falls back to the first offer.
        if (group.getCheckedRadioButtonId() == View.NO_ID) {
            group.check(current == null && args.getBoolean("redeem_edit_mode") ? offers.size() : 0);
        }

        Button continueButton = view.findViewById(R.id.redeem_continue_btn);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = group.getCheckedRadioButtonId();
                // The no-reward id and NO_ID (-1) both fall outside 0 to size-1, so they clear the
                // selected redeem to null.
                FirstFuelApplication.getInstance().setSelectedRedeem(checked >= 0 && checked < offers.size() ? offers.get(checked) : null);
                if (args.getBoolean("redeem_edit_mode")) {
                    if (listener != null) {
                        listener.refreshView();
                    }
                } else {
                    // Forwards the purchase details and the same offer JSON that this dialog
                    // received.
                    Intent intent = new Intent(requireActivity(), MplConfirmPaymentActivity.class);
                    intent.putExtra("FROM_PUMP_SCREEN", args.getBoolean("FROM_PUMP_SCREEN"));
                    intent.putExtra("pump_number", args.getString("pump_number"));
                    intent.putExtra("Location_ID", args.getString("Location_ID"));
                    intent.putExtra("preAuthAmount", args.getString("preAuthAmount"));
                    intent.putExtra("redeem_offer_response", args.getString("redeem_offer_response"));
                    startActivity(intent);
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * Points must be exactly equal, and amounts are compared as their string forms.
     */
    private static boolean sameOffer(RedeemOffer a, RedeemOffer b) {
        return a.getPoints() == b.getPoints() && String.valueOf(a.getAmount()).equals(String.valueOf(b.getAmount()));
    }
}
