/*
 * Fetches the remote app config, saves it to the local database, then reloads ConfigManager from
 * every stored row. fetchFromService calls the config service synchronously, using baseConfigUrl
 * as the base and a string resource as the path, and parses the body into section maps.
 * storeServiceResponse saves a non-empty result through the DAO, reloads ConfigManager and reports
 * to the optional callback. serviceErrorReported is shared by the two steps: it is reset at the
 * start of each fetch and read by the store step, so a failure is reported once. cleanCache wipes
 * the stored values.
 */
package com.ab.android.appconfig.service.transaction;

import com.ab.android.appconfig.db.AppConfigDAO;
import com.ab.android.appconfig.modules.appconfig.R;
import com.ab.android.appconfig.service.request.AppConfigRequest;
import com.ab.android.appconfig.service.response.AppConfigResponse;
import com.ab.android.appconfig.utils.AppConfigConstants;
import com.ab.android.appconfig.utils.AppConfigParseJson;
import com.ab.android.appconfig.utils.AppConfigUtils;
import com.ab.android.persistance.AppConfigDatabase;
import com.ab.android.persistance.entity.AppConfigEntity;
import com.ab.android.retrofit.AppConfigService;
import com.ab.framework.android.network.transaction.AbstractTask;
import com.ab.framework.android.utility.Common;
import com.obrelia.framework.network.ServiceGenerator;
import com.obrelia.mpl.common.ContextUtils;
import com.obrelia.mpl.common.config.ConfigManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import retrofit2.Response;

public class AppConfigTask extends AbstractTask<AppConfigRequest, AppConfigResponse> {

    private static final String TAG = "AppConfigTask";
    private AppConfigApiCallBack configApiCallBack;
    /**
     * Reset to false at the start of each fetch; set to true only when the fetch itself has
     * already sent onError.
     */
    private boolean serviceErrorReported;
    /**
     * Defaults to the "appConfigUrl" value in ConfigManager's network feature when the task is
     * built. It is read when the fetch runs, so setTransactionEnabled must be called before that.
     */
    private String baseConfigUrl = ConfigManager.get(AppConfigConstants.NETWORK, "appConfigUrl");

    @Override
    public AppConfigResponse fetchFromService(AppConfigRequest request) {
        AppConfigResponse appConfigResponse = new AppConfigResponse();
        serviceErrorReported = false;
        // Failures are reported only through the callback. The returned response then has a null
        // appConfig, which storeServiceResponse does not report a second time.
        try {
            // execute() blocks the calling thread until the response arrives or an exception is
            // thrown.
            Response<JsonObject> response = ServiceGenerator.createService(AppConfigService.class, baseConfigUrl)
                    .getAppConfig(ContextUtils.getApplicationContext().getString(R.string.app_config_url))
                    .execute();
            // Retrofit treats only 2xx codes as successful. Exceptions thrown while parsing the
            // body go to the catch below and are reported the same way.
            if (response.isSuccessful()) {
                //Response body json string
                appConfigResponse.setAppConfig(AppConfigParseJson.appConfigParsedData(response));
            } else {
                serviceErrorReported = true;
                if (configApiCallBack != null) {
                    configApiCallBack.onError(response.message());
                }
            }
        } catch (Exception e) {
            // Catches network failures and parse failures alike, such as a body without a
            // framework section. e.getMessage() can be null, and it is passed on as is.
            Common.printStackTrace(e, TAG);
            serviceErrorReported = true;
            if (configApiCallBack != null) {
                configApiCallBack.onError(e.getMessage());
            }
        }
        return appConfigResponse;
    }

    @Override
    public AppConfigResponse storeServiceResponse(AppConfigResponse response) {
        AppConfigDAO appConfigDAO = AppConfigDAO.getInstance();
        // With a null or empty map, nothing is saved, but ConfigManager is still reloaded from
        // rows already stored, and "json parsing error" is then reported unless the fetch already reported an error.
        if (response != null && response.getAppConfig() != null && !response.getAppConfig().isEmpty()) {
            appConfigDAO.saveAppConfigParams(response.getAppConfig());
            // Reloading after the save makes ConfigManager match the rows now stored, not just the
            // fields of this response.
            updateAppConfigValues();
            if (configApiCallBack != null) {
                configApiCallBack.onDBUpdateSuccess();
            }
        } else {
            updateAppConfigValues();
            if (configApiCallBack != null && !serviceErrorReported) {
                configApiCallBack.onError("json parsing error");
            }
        }
        return response;
    }

    /**
     * Pushes each stored row into ConfigManager. It is static, so it needs no task instance or
     * callback. The profile-completion row holds a JSON array string, which is parsed back into
     * objects. All other rows are set as feature, key, value.
     */
    public static void updateAppConfigValues() {
        List<AppConfigEntity> appConfigList = AppConfigDatabase.getDBInstance(ContextUtils.getApplicationContext()).getAppConfigRoomDAO().getAllAppConfigData();
        for (AppConfigEntity entityValues : appConfigList) {
            String key = entityValues.getKey();
            String value = entityValues.getValue();
            String feature = entityValues.getFeature();
            // The feature name is matched ignoring case. For example, a row whose feature is
            // "profileCompletionConfigDetailsList" and whose value is "[{...}]" is parsed as an
            // array. A value that is not an array throws here.
            if (feature.equalsIgnoreCase(AppConfigConstants.PROFILE_COMPLETION_CONFIG_DETAILS_LIST)) {
                ConfigManager.set(feature, AppConfigUtils.parseArrayObject(new JsonParser().parse(value).getAsJsonArray()));
            } else {
                ConfigManager.set(feature, key, value);
            }
        }
    }

    @Override
    public void cleanCache(AppConfigRequest request, AppConfigResponse response) {
        AppConfigDAO appConfigDAO = AppConfigDAO.getInstance();
        // Deletes all stored config values whatever the request and response hold.
        appConfigDAO.deleteAllConfigValues();
    }

    /**
     * Null is allowed, because every use of the callback is null-checked.
     */
    public void setConfigApiCallBack(AppConfigApiCallBack configApiCallBack) {
        this.configApiCallBack = configApiCallBack;
    }

    /**
     * Replaces the base URL used by the next fetchFromService.
     */
    public void setTransactionEnabled(String baseConfigUrl) {
        this.baseConfigUrl = baseConfigUrl;
    }
}
