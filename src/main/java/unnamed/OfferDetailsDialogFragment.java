/*
 * Shows one offer's title and description and lets the user opt in to it. onCreateView fills the
 * layout from the two Serializable arguments and wires the close and opt-in buttons, and optIn
 * sends the opt-in with the saved user id and sign-in token. On success it marks the application's
 * offers as needing a reload, tells the target fragment when that fragment is an
 * EcouponRefreshListener, and closes. An error answer or a failed call leaves the dialog open and
 * is reported through UiUtils.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.offers.MetaData;
import com.obrelia.mpl.model.offers.Offers;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An offer's details (arguments "offer_details", the Offers, and "offer_meta_data", the MetaData
 * whose value is its description) with a button that opts the user in. Once the backend has taken
 * the opt-in, the target fragment, an EcouponRefreshListener, reloads its offers.
 */
public class OfferDetailsDialogFragment extends DialogFragment {

    /** Reloads the offers after the user opted in to one. */
    public interface EcouponRefreshListener {
        /**
         * Called on the target fragment only after a successful opt-in, just before this dialog
         * closes.
         */
        void onRefreshEcoupons();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_offer_details, container, false);
        // Both arguments are required: the title comes from the offer's "title" meta value, and
        // the description from the separate MetaData.
        final Offers offer = (Offers) requireArguments().getSerializable("offer_details");
        MetaData description = (MetaData) requireArguments().getSerializable("offer_meta_data");
        Sydalio.setText((TextView) view.findViewById(R.id.offer_details_title), offer.getMetaValue("title"));
        Sydalio.setText((TextView) view.findViewById(R.id.offer_details_description), description.getValue());
        view.findViewById(R.id.offer_details_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The offer reference id, not the title, is what identifies the offer to the backend.
        view.findViewById(R.id.offer_details_opt_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optIn(offer.getOfferReferenceId());
            }
        });
        return view;
    }

    private void optIn(String offerId) {
        final Context context = requireContext();
        // Without a network no request is made, and the dialog stays open behind the message.
        if (!UiUtils.isNetworkAvailable(context)) {
            UiUtils.showMessage(context, Sydalio.getStringNoDefaultValue(context, R.string.network_error_prompt2));
            return;
        }
        String userId = PreferenceStore.getInstance(context).getString("USER_ID");
        String token = PreferenceStore.getInstance(context).getString("LOGGED_IN_USER_AUTH_TOKEN");
        // The saved token is always sent here, so the opt-in expects a signed-in user; the station
        // search, by contrast, falls back to an empty token.
        Call<CommonResponse> call = ApiClient.getService(AppConstants.formatAuthToken(token))
                .optInOffer(RequestParams.buildOptinRequest(userId, true, offerId));
        // The progress indicator shown here is hidden on both the answer path and the failure
        // path.
        UiUtils.showProgress(context);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                UiUtils.hideProgress();
                // A successful HTTP status with an empty body counts as an error, so in that case
                // the offers are not reloaded.
                if (response.isSuccessful() && response.body() != null) {
                    // as the offers fragment's own opt-in: the offers need reloading
                    FirstFuelApplication.getInstance().setOfferRefreshPending(true);
                    // The target is whatever the caller set with setTargetFragment; any other
                    // fragment, or none at all, gets no call, and then only the pending flag marks
                    // the reload.
                    Fragment target = getTargetFragment();
                    if (target instanceof EcouponRefreshListener) {
                        ((EcouponRefreshListener) target).onRefreshEcoupons();
                    }
                    // The answer can arrive after the activity has saved its state, and at that
                    // point a plain dismiss would throw.
                    dismissAllowingStateLoss();
                } else {
                    // getActivity() may be null here if the dialog was detached before the answer
                    // arrived.
                    UiUtils.handleErrorResponse(getActivity(), response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                UiUtils.hideProgress();
                // A network failure is reported under the tag "OfferDetails", and the dialog stays
                // open so the opt-in can be tried again.
                UiUtils.reportError(getActivity(), t.getMessage(), "OfferDetails");
            }
        });
    }
}
