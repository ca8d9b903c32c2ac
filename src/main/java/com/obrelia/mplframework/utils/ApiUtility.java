/*
 * Sends a profile-completion update to the server and, once the server accepts it, records the
 * matching local flags. updateProfileTask reads the stored user id and session token, builds a
 * saveProfileStatus call and enqueues it only when a network is available. A successful response
 * passes the same request through processProfileCompletion to handleResponse, which sets
 * preferences based on the request's profile key.
 */
package com.obrelia.mplframework.utils;

import android.content.Context;

import com.sydalio.android.$InternalALPlugin;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.model.customerdetails.CommonResponse;
import com.obrelia.mplframework.model.profileCompletionModel.ProfileCompletionRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiUtility {
    static void processProfileCompletion(ProfileCompletionRequest profileCompletionRequest){
        handleResponse(profileCompletionRequest);
    }

    /**
     * Only three profile keys have an effect. Both loyalty-card keys set LOYALTY_ADDED.
     * locationservices marks location enabled on the application, records that the permission was
     * chosen and updates the profile preference. Any other key is ignored. A null profile key
     * throws here, because equals is called on it.
     */
    private static void handleResponse(ProfileCompletionRequest profileCompletionRequest) {

        if (profileCompletionRequest.getProfileKey().equals("addnectarcard") || profileCompletionRequest.getProfileKey().equals("adddeutschlandcard")) {
            PreferenceUtil.instance().saveBooleanParam("LOYALTY_ADDED", true);
        } else if (profileCompletionRequest.getProfileKey().equals("locationservices")) {
            FirstFuelApplication.getInstance().setLocationEnabled(true);
            PreferenceUtil.instance().saveBooleanParam("IS_LOCATION_PERMISSION_SELECTED", true);
            Utility.updateProfilePreference("locationservices");
        }
    }

    public static void updateProfileTask(Context context, ProfileCompletionRequest profileCompletionRequest){
        String userId = PreferenceUtil.instance().getStringParam("USER_ID");

        String sessionToken = PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN");
        // When the stored user id is the text "null", nothing is sent and no alert is shown.
        if (!"null".equals(userId)) {
            String headerToken = AppConstants.getSessionHeader(sessionToken);
            Call<CommonResponse> call =
                    UrlUtility.getServiceInstance(context,headerToken).saveProfileStatus(UrlUtility.saveProfileCompletion(userId), profileCompletionRequest);
            // The call is built before the connectivity check but is only enqueued when a network
            // is available. Otherwise the user sees the network error prompt and the local flags
            // stay unchanged.
            if(Utility.isNetworkAvailable(context)) {
                call.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        if(response != null && response.isSuccessful()){
                            processProfileCompletion(profileCompletionRequest);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        Utility.showNetworkFailureAlertMessage(context);
                    }
                });
            }else {
                Utility.showAlertMessage(context, $InternalALPlugin.getStringNoDefaultValue(context.getResources(), R.string.network_error_prompt2));
            }
        }
    }
}
